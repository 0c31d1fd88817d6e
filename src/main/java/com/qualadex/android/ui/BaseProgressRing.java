/*
 * Abstract base for a circular progress view built on FrameLayout. It holds three paints (ring
 * background, ring foreground and fill) set up from styled attributes, plus a drawing rectangle
 * inset by the stroke width each time the view is measured. It also keeps a current progress
 * value, which setProgress changes either at once or through a linear ValueAnimator. Each change
 * calls postInvalidate. Subclasses map progress to an angle through getDegrees and do the actual
 * drawing.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

public abstract class BaseProgressRing extends FrameLayout {

    /**
     * Initialised from a dimension resource before the constructor body runs, so a stroke-width
     * attribute can still override it there.
     */
    protected float mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_circle_stroke_width);
    protected float mCurrentProgress;
    protected RectF mLayoutRect = new RectF();
    protected Paint mRingBackgroundPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint mRingForegroundPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint mFillPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Subclasses convert a progress value into the sweep angle that gets drawn.
     */
    protected abstract float getDegrees(final float progress);

    public BaseProgressRing(@NonNull Context context) {
        this(context, null);
    }

    public BaseProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // The styled attributes are read by index: 0 is the fill colour, 1 the ring
            // background, 2 the ring foreground and 3 the stroke width. The fill defaults to 0,
            // which is a fully transparent colour.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressRing);
            mRingBackgroundPaint.setColor(a.getColor(1, ContextCompat.getColor(context, R.color.primary_10_transparent)));
            mRingForegroundPaint.setColor(a.getColor(2, ContextCompat.getColor(context, R.color.primary)));
            mFillPaint.setColor(a.getColor(0, 0));
            mStrokeWidth = a.getDimensionPixelSize(3, (int) mStrokeWidth);
            a.recycle();
        }

        // All three paints share the one stroke width, which is applied after any attribute
        // override.
        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mRingForegroundPaint.setStyle(Paint.Style.STROKE);
        mRingForegroundPaint.setStrokeWidth(mStrokeWidth);
        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeWidth(mStrokeWidth);

        // ViewGroups skip onDraw by default, so without this call a subclass's drawing would never
        // run.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The rectangle is inset by the stroke width on every side so the stroke stays inside the
        // view. For a 100 x 100 spec with a stroke of 8 it becomes (8, 8, 92, 92).
        mLayoutRect.set(mStrokeWidth, mStrokeWidth, width - mStrokeWidth, height - mStrokeWidth);
    }

    public void setProgress(float newProgress) {
        setProgress(newProgress, true);
    }

    public void setProgress(float newProgress, boolean animated) {
        if (animated) {
            final ValueAnimator animator;
            // Animates from the current value to the target over the resource-defined duration;
            // each frame stores the value and redraws.
            animator = ValueAnimator.ofFloat(mCurrentProgress, newProgress);
            animator.addUpdateListener(animation -> setNewProgress((float) animation.getAnimatedValue()));
            animator.setFloatValues(mCurrentProgress, newProgress);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animator.start();
        } else {
            setNewProgress(newProgress);
        }
    }

    private void setNewProgress(float newProgress) {
        this.mCurrentProgress = newProgress;
        // postInvalidate queues a redraw, and it can also be called from a non-UI thread.
        postInvalidate();
    }
}
