package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A segmented bar that colors up to show what percentage of a total each count represents,
 * optionally with an "x of y" progress number.
 */
public class ProgressMeter extends FrameLayout {

    private TextView mProgressNumber;
    private LinearLayout mProgressBar;

    /**
     * The layout is inflated unattached and added at the end, after styling, so the chrome can be
     * stripped before it joins the hierarchy.
     */
    private void initialize(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_meter, this, false);
        mProgressNumber = view.findViewById(R.id.progress_number);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // Default three segments; callers that pass other colors rebuild the children, which
        // resets all weights to zero.
        setColors(context, R.color.accent_two, R.color.accent_three, R.color.accent_four);

        boolean showProgressNumber = false;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressMeter);
            // Index 0 is the first attribute declared in the ProgressMeter styleable; the array is
            // recycled right after reading.
            showProgressNumber = array.getBoolean(0, showProgressNumber);
            array.recycle();
        }
        // Without the number, the card background, elevation and padding are dropped so only the
        // bare bar remains.
        if (!showProgressNumber) {
            mProgressNumber.setVisibility(GONE);
            view.setBackgroundResource(0);
            view.setElevation(0);
            view.setPadding(0, 0, 0, 0);
        }

        addView(view);
    }

    public ProgressMeter(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Collapses every segment to zero width without removing it, so the segments and their colors
     * stay for the next update.
     */
    public void clearProgressBar() {
        int childCount = mProgressBar.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View barSegment = mProgressBar.getChildAt(i);
            LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) barSegment.getLayoutParams();

            layoutParams.weight = 0f;
            barSegment.requestLayout();
        }
    }

    /**
     * Used to customize the colors that will be rendered on the progress meter.
     * One bar segment is created for each color resource passed in.
     *
     * @param context     required.
     * @param colorValues one color resource for each segment
     */
    public void setColors(@NonNull Context context, @NonNull int... colorValues) {
        Debug.v("colorValues: %s", Arrays.toString(colorValues));

        mProgressBar.removeAllViews();

        for (int colorValue : colorValues) {
            View barSegment = new View(context);
            // Width 0 with a weight lets LinearLayout split space purely by weight; weight 0 means
            // the segment is invisible until updated.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
            barSegment.setLayoutParams(layoutParams);
            barSegment.setBackgroundResource(colorValue);
            mProgressBar.addView(barSegment);
        }

        Debug.v(getChildCount());
    }

    /**
     * Updates the length of each bar segment to the percentage its value represents.
     *
     * @param animate    True means to animate the changes. False to just set instantly showing
     *                   the resulting bar color changes with no animation.
     * @param denominator The denominator being compared too.
     * @param numerators  Values being divided by {@code denominator} to represent percentage of the
     *                   total {@code denominator} for each segment.
     */
    public void updateProgressBar(final boolean animate, int denominator, final int... numerators) {
        String stringValues = Arrays.toString(numerators);
        Debug.v("total: %d, counts: %s", denominator, stringValues);

        mProgressBar.setContentDescription(stringValues);
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();

        // Numerators map to segments by index, so there must be no more numerators than segments
        // from setColors, or getChildAt returns null. Fewer leaves the extra segments at their
        // current weight.
        for (int i = 0, segmentCount = numerators.length; i < segmentCount; i++) {
            int numerator = numerators[i];
            View barSegment = mProgressBar.getChildAt(i);
            LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) barSegment.getLayoutParams();

            float startWeight = layoutParams.weight;
            // Weights are percentages, e.g. 3 of 12 gives 25. Unclaimed space stays empty only if
            // the bar's weightSum is 100, which is set outside this class.
            final float endWeight = getProgressPercentage(numerator, denominator);

            // if the current segment length is different than the desired segment length then
            // animate or set the value.
            Debug.v("startWeight: %s", startWeight);

            if (startWeight != endWeight) {
                if (animate) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(startWeight, endWeight);
                    valueAnimator.addUpdateListener(animation -> {
                        float fraction = animation.getAnimatedFraction();
                        Debug.v("updatedWeight: %s", fraction);

                        // Interpolates by hand from the fraction rather than reading the animated
                        // value; setLayoutParams is needed to trigger a relayout each frame.
                        layoutParams.weight = startWeight + ((endWeight - startWeight) * fraction);
                        barSegment.setLayoutParams(layoutParams);
                    });
                    animatorList.add(valueAnimator);
                } else {
                    layoutParams.weight = endWeight;
                    barSegment.requestLayout();
                }
            }
        }

        // All segments grow together with one shared duration; with nothing changed the set starts
        // empty.
        animatorSet.playTogether(animatorList);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.animation_duration));
        animatorSet.start();
    }

    /**
     * Update the "x of y" progress text view.
     */
    public void updateProgressNumber(int progress, int totalQuestions) {
        Debug.v("Setting progress number: %d of %d", progress, totalQuestions);
        mProgressNumber.setText(getContext().getString(R.string.x_of_y, progress, totalQuestions));
    }

    private float getProgressPercentage(final int numerator, final int denominator) {
        // A zero total gives 0 rather than a division by zero, so an empty set shows an empty bar.
        return denominator == 0 ? 0 : ((float) numerator / (float) denominator) * 100f;
    }
}
