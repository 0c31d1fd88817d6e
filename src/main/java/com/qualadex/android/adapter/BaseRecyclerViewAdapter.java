/*
 * Base for RecyclerView adapters whose rows may hold ContentWebView instances that must be
 * destroyed when the adapter leaves its RecyclerView. The ViewHolderAdapterNotifier calls pass
 * straight to the matching notify methods, so view holders can ask for a refresh through the
 * adapter. Holders placed in mWeakReferenceViewHolders are searched on detach, and every web view
 * found in a still-reachable holder's views is destroyed. The list is emptied afterwards.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.viewholder.ViewHolderAdapterNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ViewHolderAdapterNotifier {

    /**
     * Weak references let a discarded holder be garbage-collected without its views being kept
     * alive. A holder is cleaned on detach only if it was added to this list.
     */
    ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

    /**
     * Cleans up any ContentWebView found in a given view or its subviews.
     *
     * @param view the view to clean.
     */
    private void cleanUpView(@NonNull final View view) {
        Debug.v();

        // A ContentWebView is destroyed and its children are not searched; any other view group is
        // searched child by child, depth first.
        if (view instanceof ContentWebView) {
            ((ContentWebView) view).destroy();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                cleanUpView(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void adapterDataSetChanged() {
        this.notifyDataSetChanged();
    }

    @Override
    public void adapterItemChanged(int position) {
        this.notifyItemChanged(position);
    }

    @Override
    public void adapterItemInserted(int position) {
        this.notifyItemInserted(position);
    }

    @Override
    public void adapterItemMoved(int fromPosition, int toPosition) {
        this.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void adapterItemRangeChanged(int positionStart, int itemCount) {
        this.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void adapterItemRangeInserted(int positionStart, int itemCount) {
        this.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void adapterItemRangeRemoved(int positionStart, int itemCount) {
        this.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void adapterItemRemoved(int position) {
        this.notifyItemRemoved(position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        Debug.v();

        // Destroy ContentWebView instances of all tracked view holders.
        Iterator<WeakReference<RecyclerView.ViewHolder>> iterator = mWeakReferenceViewHolders.iterator();
        while (iterator.hasNext()) {
            // A null result means the holder was already collected, so there is nothing to clean,
            // though its entry is still removed.
            RecyclerView.ViewHolder holder = iterator.next().get();
            if (holder != null) {
                this.cleanUpView(holder.itemView);
            }
            // Removing through the iterator avoids a ConcurrentModificationException, and it
            // leaves the list empty after every detach.
            iterator.remove();
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }
}
