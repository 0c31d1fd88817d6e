// Stand-in for MPAndroidChart (com.github.mikephil.charting): the bars of one series and how they look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet {
    private List<BarEntry> mValues;
    private int mColor = Color.GRAY;
    private int mHighLightColor = Color.DKGRAY;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    /** The label names the series in a legend, which the stand-in does not draw. */
    public BarDataSet(@NonNull List<BarEntry> values, String label) {
        mValues = values;
    }

    public void setValues(@NonNull List<BarEntry> values) {
        mValues = values;
    }

    @NonNull
    public List<BarEntry> getValues() {
        return mValues;
    }

    /** The bar at x, or null. */
    public BarEntry getEntryForXValue(float x) {
        for (BarEntry entry : mValues) {
            if (entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }

    /** The highest y, or 0 without values. */
    public float getYMax() {
        float max = mValues.isEmpty() ? 0f : -Float.MAX_VALUE;
        for (BarEntry entry : mValues) {
            max = Math.max(max, entry.getY());
        }
        return max;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    /** Values are never written on the bars here. */
    public void setDrawValues(boolean enabled) {
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
