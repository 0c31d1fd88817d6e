// Stand-in for MPAndroidChart (com.github.mikephil.charting): a part of the chart that can be turned off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
