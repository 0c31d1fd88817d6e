package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;

/**
 * A drawable used to display a Possibility of Passing gage graphic.
 */
public class PossibilityOfPassingDrawable extends Drawable {
    /**
     * Holds the accent color to use for the progress or the segment not failed.
     */
    private int mColor;

    /**
     * Holds the type of gage to display.
     */
    @GageType
    private int mType;

    /**
     * Holds a collection of PossibilityOfPassingView segments to render for a finished calculation.  This must
     * not be null.  Consider using a single segment containing 0-100 on the gage in such an event.  This is
     * used with @GageType of SEGMENTS.
     */
    private ArrayList<PossibilityOfPassingView.Segment> mSegments;

    /**
     * Holds the user percent or the progress percent calculated.  This is used with @GageType of PERCENTAGE.
     */
    private int mPercentage = -1;

    /**
     * Creates a new instance.
     *
     * @param context the context used to obtain the default drawing color.
     * @param type the type of gage to render
     * @param percentage the progress or the user's percentage
     * @param segments the progress or the user's history; a single 0-100 segment is used when null or empty
     */
    public PossibilityOfPassingDrawable(@NonNull Context context, @GageType int type, int percentage, @Nullable ArrayList<PossibilityOfPassingView.Segment> segments) {
        Debug.v();

        // Get the color reference.
        mColor = ContextCompat.getColor(context, R.color.primary);

        // Apply fields to instance.
        mType = type;

        // Be sure we have a fallback for segments.
        if (segments == null || segments.size() <= 0) {
            // The fallback single segment is 0-100, so the whole gage background is drawn even
            // without data.
            mSegments = new ArrayList<>();
            mSegments.add(new PossibilityOfPassingView.Segment(0, 100, null));
        } else {
            mSegments = segments;
        }

        // Be sure to keep the percentage value in the 0-100 range if needed.
        if (percentage >= 0 && percentage <= 100) {
            mPercentage = percentage;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Debug.v();

        // Setup paint.
        Paint paint = new Paint();
        paint.setStrokeWidth(28); // influences the width of the arc
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(mColor);

        // Create an arc box that allows for padding.
        final float canvasSize = Math.min(getBounds().width(), getBounds().height() * 2);
        Debug.v("canvasSize: %s", canvasSize);
        final float arcStrokePadSize = 40; // padding for rendering the arc
        final float arcShadowPadSize = 80; // the amount of shadow padding to put from the bottom of the box
        // The bottom inset is larger than the others to leave room for the shadow below the arc.
        RectF arcBounds = new RectF(arcStrokePadSize, arcStrokePadSize, canvasSize - arcStrokePadSize, canvasSize - arcShadowPadSize);

        // Render the main gage arc.
        for (PossibilityOfPassingView.Segment segment : mSegments) {
            // Determine the color information to us for the background of the gage.
            Debug.v("segmentStarts: %d, segmentEnds: %d", segment.start, segment.end);
            boolean ignoreMainColor = false; // whether the segment contains the percentage
            // In SEGMENTS mode, the segment that contains the percentage is drawn fully opaque and
            // the others at alpha 100. If two segments share a boundary value, both count as
            // containing it.
            if (mType == GageType.SEGMENTS && mPercentage >= segment.start && mPercentage <= segment.end) {
                ignoreMainColor = true;
            }

            // Draw the arc.
            final float segmentSpaceMarker = 7;
            final float extraTopOffsetSize = 3.5f;
            paint.setAlpha(ignoreMainColor ? 255 : 100);
            // The sweep starts at 180 degrees, the left side, plus a 3.5 degree offset. The sweep
            // is shortened by 7 degrees to leave gaps between segments. For example, a 0-50
            // segment starts at 183.5 and sweeps 83 degrees.
            canvas.drawArc(arcBounds, getSegmentAngleDegree(segment.start) + (180 + extraTopOffsetSize), getSegmentAngleDegree(segment.end - segment.start) - segmentSpaceMarker, false, paint);
        }

        // Render a place to knob when giving a percentage.  Otherwise, don't render it.
        if (mPercentage >= 0 && mPercentage <= 100) {
            if (mType == GageType.PERCENTAGE) {
                paint.setAlpha(255); // no transparency allowed
                // The percentage is scaled by 180/187 before it is converted to degrees, so 100%
                // sweeps about 173 degrees and stays inside the segment gaps.
                canvas.drawArc(arcBounds, 180 + 3.5f, getSegmentAngleDegree(mPercentage / (187 / 180f)), false, paint);
            } else if (mType == GageType.SEGMENTS) {
                double targetDegrees = getTargetDegrees(mPercentage);
                final float arcRadius = canvasSize / 2;
                // The knob sits on the arc at the target angle. The vertical radius is shorter by
                // the shadow padding, which matches the arc's squashed bounds.
                float circleCX = (float) (arcRadius + (arcRadius - 40) * Math.cos(Math.toRadians(targetDegrees)));
                float circleCY = (float) ((arcRadius - 40) - (arcRadius - 80) * Math.sin(Math.toRadians(targetDegrees)));
                Debug.v("cx: %s, cy: %s", circleCX, circleCY);

                // Draw a shadow outline.
                Paint outlinePaint = new Paint();
                outlinePaint.setStyle(Paint.Style.FILL);
                outlinePaint.setColor(Color.WHITE);
                outlinePaint.setAntiAlias(true);
                outlinePaint.setShadowLayer(6.0f, 0.0f, 0.0f, Color.DKGRAY);
                canvas.drawCircle(circleCX, circleCY, 30, outlinePaint);

                // Draw the center of the gage.
                Paint gageColorPaint = new Paint();
                gageColorPaint.setStyle(Paint.Style.FILL);
                gageColorPaint.setColor(mColor);
                gageColorPaint.setAntiAlias(true);
                canvas.drawCircle(circleCX, circleCY, 18, gageColorPaint);
            }
        }
    }

    /**
     * Gets the number of degrees between a given percentage.
     *
     * @param segment the segment to get percentage for
     * @return the degrees for the percentage
     */
    private float getSegmentAngleDegree(@FloatRange(from = 0.0f, to = 100.0f) float segment) {
        return segment * (180 / 100.0f);
    }

    /**
     * Retrieve the percentage in degrees for a target degree.
     *
     * @param percentage  the current percentage
     * @return            the target point in degrees
     */
    private double getTargetDegrees(@FloatRange(from = 0.0f, to = 100.0f) float percentage) {
        // 0% maps to 180 degrees, the left end, and 100% maps to 0 degrees, the right end. For
        // example, 25% gives 135 degrees.
        return (180 - (percentage * (180 / 100.0f))); // get knob location
    }

    @Override
    public int getOpacity() {
        // OPAQUE is reported even though parts of the arc are drawn translucent and the rest of
        // the bounds is left undrawn.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int i) {
        // NO-OP
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // NO-OP
    }

    @IntDef ({ GageType.PERCENTAGE, GageType.SEGMENTS })
    public @interface GageType {
        int PERCENTAGE = 0;
        int SEGMENTS   = 1;
    }
}
