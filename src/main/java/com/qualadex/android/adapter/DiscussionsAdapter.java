/*
 * Shows a list of discussion assets in a RecyclerView, with one DiscussionsListItemHolder per
 * item, each bound with the adapter's context. The list stays null until updateData supplies one,
 * which replaces it wholesale and redraws every row.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.viewholder.DiscussionsListItemHolder;

import java.util.ArrayList;

public class DiscussionsAdapter extends RecyclerView.Adapter<DiscussionsListItemHolder> {

    private final Context mContext;

    private ArrayList<DiscussionAsset> mDiscussionAssets;

    public DiscussionsAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // Before the first updateData call the list is null, so the adapter reports zero rows and
        // onBindViewHolder is never reached.
        return mDiscussionAssets != null ? mDiscussionAssets.size() : 0;
    }

    public void updateData(@NonNull ArrayList<DiscussionAsset> discussionAssets) {
        mDiscussionAssets = discussionAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DiscussionsListItemHolder holder, int position) {
        holder.bindAsset(mContext, mDiscussionAssets.get(position));
    }

    @NonNull
    @Override
    public DiscussionsListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DiscussionsListItemHolder(mContext, parent);
    }
}
