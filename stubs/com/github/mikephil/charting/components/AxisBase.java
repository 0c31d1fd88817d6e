// Stand-in for MPAndroidChart (com.github.mikephil.charting): what the two axis kinds share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Only the text colour shows in the stand-in's plain drawing; grid, axis line, label count and
 * granularity are accepted and not drawn.
 */
public class AxisBase extends ComponentBase {
    private int mTextColor = Color.BLACK;

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setGridColor(int color) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setLabelCount(int count) {
    }

    public void setGranularity(float granularity) {
    }
}
