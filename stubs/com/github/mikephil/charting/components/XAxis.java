// Stand-in for MPAndroidChart (com.github.mikephil.charting): the x axis; its labels are drawn under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private ValueFormatter mValueFormatter;

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Labels are always at the bottom here. */
    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceMin(float space) {
    }

    public void setGridLineWidth(float width) {
    }
}
