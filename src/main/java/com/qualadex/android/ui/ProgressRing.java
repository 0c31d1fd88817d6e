/*
 * Draws a circular progress indicator on a canvas set up by BaseProgressRing. It paints a full
 * background ring first and then a foreground arc whose length follows mCurrentProgress as a
 * percentage.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

public class ProgressRing extends BaseProgressRing {

    public ProgressRing(@NonNull Context context) {
        super(context);
    }

    public ProgressRing(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getDegrees(final float percentage) {
        // Maps a percentage from 0 to 100 onto degrees of sweep, so 25 gives 90 and 100 gives a
        // full 360.
        return (360f * percentage) / 100f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background ring
        canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);

        // draw progress
        int offset = -90;
        // drawArc measures 0 degrees at the three o'clock position, so the -90 offset starts
        // progress at the top and sweeps it clockwise.
        canvas.drawArc(mLayoutRect, offset, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }

    /**
     * Sets the progress at once, with no animation. postInvalidate lets this be called from a
     * non-UI thread.
     */
    public void setInitialValue(final float percentage) {
        Debug.v();

        mCurrentProgress = percentage;
        postInvalidate();
    }
}
