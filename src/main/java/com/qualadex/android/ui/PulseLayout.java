/*
 * Draws five circles that each grow from nothing to the largest circle fitting the padded area
 * while fading from half opacity to clear. They are staggered evenly across one four-second cycle
 * and repeat forever. init builds a child view per pulse with three animators each, and records
 * every animator with its phase offset. The detach and attach handlers use that record to stop the
 * animators and later restart them in the same stagger. onMeasure computes the shared center and
 * radius that each child's onDraw reads.
 */
package com.qualadex.android.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A ViewGroup that renders a pulsing effect of expanding, fading circles.
 */
public class PulseLayout extends FrameLayout {

    /**
     * Written in onMeasure and read by every PulseView, so all pulses share one circle and differ
     * only in view scale and alpha.
     */
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * Shared by all pulse views. Fading comes from each view's alpha, not from this paint.
     */
    private Paint mPaint;
    // Pulse animators mapped to their phase offset in milliseconds.
    private final Map<ObjectAnimator, Long> mAnimators = new LinkedHashMap<>();

    public PulseLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(@NonNull Context context) {
        Debug.v();

        // create paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.tertiary));

        // LayoutParams
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // instantiate necessary pulse values
        int pulseCount = 5;
        // Length of one pulse cycle in milliseconds, used for all three animators of every pulse.
        long pulseSpeed = 4000;

        for (int i = 0; i < pulseCount; i++) {
            PulseView pulseView = new PulseView(context);
            pulseView.setScaleX(0f);
            pulseView.setScaleY(0f);
            pulseView.setAlpha(0.5f);
            // All five children share one LayoutParams instance and are added in order at indexes
            // 0 to 4.
            addView(pulseView, i, layoutParams);

            // set the pulse start (delay) time for now
            long startTime = i * pulseSpeed / pulseCount;
            // With 5 pulses over 4000 ms, i from 0 to 4 gives offsets 0, 800, 1600, 2400 and 3200,
            // so a new pulse begins every 800 ms. Multiplying before dividing keeps the integer
            // math exact.
            Debug.v("delay: %s", startTime);

            // configure scaleX animation
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(pulseView, "ScaleX", 0f, 1f);
            // The property name is resolved to the view's setScaleX setter.
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setDuration(pulseSpeed);
            scaleXAnimator.start();
            // Seeking after start moves the running animator partway into its cycle rather than
            // delaying it, so every pulse is already on screen from the first frame.
            scaleXAnimator.setCurrentPlayTime(startTime);

            // configure scaleY animation
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(pulseView, "ScaleY", 0f, 1f);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setDuration(pulseSpeed);
            scaleYAnimator.start();
            scaleYAnimator.setCurrentPlayTime(startTime);

            // configure alpha animation
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(pulseView, "Alpha", 0.5f, 0f);
            // Uses the same duration as the scale animators, so each circle has faded to nothing
            // just as it reaches full size.
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setDuration(pulseSpeed);
            alphaAnimator.start();
            alphaAnimator.setCurrentPlayTime(startTime);

            // Each animator is its own key, so all three animators per pulse are kept, each with
            // its offset.
            mAnimators.put(scaleXAnimator, startTime);
            mAnimators.put(scaleYAnimator, startTime);
            mAnimators.put(alphaAnimator, startTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only animators that are not running, such as those cancelled on detach. It then
        // seeks each back to its stored offset so the stagger comes back. On the first attach,
        // init has already started them, so they are skipped.
        for (Map.Entry<ObjectAnimator, Long> entry : mAnimators.entrySet()) {
            if (!entry.getKey().isStarted()) {
                entry.getKey().start();
                entry.getKey().setCurrentPlayTime(entry.getValue());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ObjectAnimator animator : mAnimators.keySet()) {
            // Stops the infinitely repeating animators while the view is off screen.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // accounting for padding set on the ViewGroup
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Padding is subtracted so the center and radius fit the area inside the padding where the
        // children sit.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        mCenterX = width * 0.5f;
        mCenterY = height * 0.5f;

        // Half the smaller side, so at full scale the circle fits inside both width and height.
        mRadius = Math.min(width, height) * 0.5f;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * An inner class, so its onDraw can read the outer layout's center, radius and paint.
     */
    private class PulseView extends View {

        public PulseView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // draw custom pulse circle
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
