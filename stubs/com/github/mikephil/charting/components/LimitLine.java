// Stand-in for MPAndroidChart (com.github.mikephil.charting): a horizontal line at a y value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    private final float mLimit;
    private int mLineColor = Color.RED;
    private float mLineWidth = 2f;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    /** Width in dp. */
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Not clamped here. MPAndroidChart limits the width to 0.2 to 12 dp.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }
}
