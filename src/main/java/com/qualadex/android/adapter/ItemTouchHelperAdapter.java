package com.qualadex.android.adapter;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged or swiped away with an ItemTouchHelper.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when a drag or swipe ends, to undo what onItemSelected changed.
     */
    void onClearView(RecyclerView.ViewHolder viewHolder);

    /**
     * @param coordinatorLayout Where an undo message is shown, or null.
     */
    void onItemDismiss(int position, RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout);

    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when a row is picked up for a drag or swipe.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

}
