// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data a bar chart shows.
package com.github.mikephil.charting.data;

import androidx.annotation.NonNull;

public class BarData {
    private final BarDataSet mDataSet;
    private float mBarWidth = 0.85f;

    public BarData(@NonNull BarDataSet dataSet) {
        mDataSet = dataSet;
    }

    @NonNull
    public BarDataSet getDataSet() {
        return mDataSet;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /** Width of a bar as a share of the space per x value. */
    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }
}
