/*
 * Pads the tab strip after every layout so its first tab can be scrolled to the horizontal center
 * of the view, and its last tab likewise, which lets any selected tab sit in the middle.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * A scrollable tab layout whose first and last tabs can also be scrolled to the middle, so the
 * selected tab is always shown centered.
 */
public class CenteringTabLayout extends TabLayout {

    public CenteringTabLayout(Context context) {
        super(context);
    }

    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child 0 is taken as the ViewGroup that holds the tab views; with no child or no tabs,
        // nothing is padded.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        if (tabStrip != null && tabStrip.getChildCount() > 0) {
            View firstTab = tabStrip.getChildAt(0);
            View lastTab = tabStrip.getChildAt(tabStrip.getChildCount() - 1);
            // Half of the width left beside the tab: in a 1080 px layout, a 200 px first tab gets
            // start padding (1080 - 200) / 2 = 440, so its center lands at 440 + 100 = 540.
            int start = (getWidth() - firstTab.getWidth()) / 2;
            int end = (getWidth() - lastTab.getWidth()) / 2;
            // Changing padding asks for another layout pass, which runs this again; the check
            // stops that loop once the values match.
            if (ViewCompat.getPaddingStart(tabStrip) != start || ViewCompat.getPaddingEnd(tabStrip) != end) {
                ViewCompat.setPaddingRelative(tabStrip, start, 0, end, 0);
            }
        }
    }
}
