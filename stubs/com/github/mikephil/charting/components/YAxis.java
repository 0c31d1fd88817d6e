// Stand-in for MPAndroidChart (com.github.mikephil.charting): a y axis: its range and limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a set maximum the range ends at the data's highest value; without a (finite) set
 * minimum it starts at 0.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private Float mAxisMaximum;
    private float mAxisMinimum;

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    /**
     * With no maximum set, this is the data maximum itself. MPAndroidChart adds 10% headroom by
     * default.
     */
    public float getAxisMaximum(float dataMaximum) {
        return mAxisMaximum != null ? mAxisMaximum : dataMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mAxisMaximum = null;
    }

    public float getAxisMinimum() {
        return Float.isFinite(mAxisMinimum) ? mAxisMinimum : 0f;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }
}
