package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * Draws the list_divider drawable under each visible row, spanning the list width inside its
 * padding.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public RecyclerViewListDivider(@NonNull Context context) {
        // set drawable for item separator
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // get child count
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // get current child view
            View child = parent.getChildAt(i);

            // check if we should ignore this view id
            if (isIgnoreViewId(child.getId())) {
                // Subclasses override isIgnoreViewId to skip the divider for rows with chosen ids.
                continue;
            }

            // set drawable coordinates
            int top = child.getBottom();
            int bottom = top + mDivider.getIntrinsicHeight();

            // set bounds of the item drawable
            mDivider.setBounds(left, top, right, bottom);

            // draw separator
            mDivider.draw(canvas);
        }
    }

    protected boolean isIgnoreViewId(int viewId) {
        // no views are ignored by default
        return false;
    }
}
