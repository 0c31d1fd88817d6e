/*
 * Snaps a RecyclerView pager so that it stops only on the middle item of each consecutive group of
 * items. Positions are split into groups of the given odd size starting at 0. Both the settle view
 * and the fling target are moved to their group's center, and findSnapView records that center for
 * getNextSnapPosition.
 */
package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GroupPagerSnapHelper extends PagerSnapHelper {
    private int mCountFromGroupStartToCenter;
    private int mGroupSize;
    /**
     * -1 until findSnapView first returns a view.
     */
    private int mNextSnapPosition = -1;

    /**
     * An even size, including 0, has no single middle item and is rejected.
     */
    public GroupPagerSnapHelper(int groupSize) {
        if (groupSize % 2 == 0) {
            throw new IllegalArgumentException("Group size must be odd number");
        }
        mGroupSize = groupSize;
        mCountFromGroupStartToCenter = groupSize / 2;
    }

    /**
     * Get center position for group.
     *
     * @param targetSnapPosition position
     * @param remainder          based on current group
     * @return new position based on current position and group size
     */
    private int getCenterPositionForGroup(int targetSnapPosition, int remainder) {
        // Example with a group size of 3: position 5 has remainder 2, giving 5 - 2 + 1 = 4, while
        // position 4 already has remainder 1 and is kept by the callers.
        return targetSnapPosition - remainder + mCountFromGroupStartToCenter;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.findSnapView(layoutManager);
        if (snapView != null) {
            int position = layoutManager.getPosition(snapView);
            int remainder = position % mGroupSize;
            if (remainder != mCountFromGroupStartToCenter) {
                // Returns null when the group's center view is not laid out; in that case no snap
                // view is reported and mNextSnapPosition keeps its old value.
                snapView = layoutManager.findViewByPosition(getCenterPositionForGroup(position, remainder));
            }
            if (snapView != null) {
                mNextSnapPosition = layoutManager.getPosition(snapView);
            }
        }

        return snapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);

        int remainder = position % mGroupSize;
        if (remainder != mCountFromGroupStartToCenter) {
            position = getCenterPositionForGroup(position, remainder);
        }

        return position;
    }

    public int getNextSnapPosition() {
        return mNextSnapPosition;
    }
}
