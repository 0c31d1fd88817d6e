/*
 * Shows learning modules as simple list rows with a title, a progress status and a lock icon, and
 * opens an owned module or the upgrade screen when a row is tapped. The list starts empty and
 * updateData replaces it; the inner holder reads that list directly by its adapter position when
 * bound.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    public LearningModulesAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false));
    }

    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        mLearningModuleAssets = learningModuleAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView status;
        ImageView lock;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content);
            // The size is read as a pixel dimension and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
            status = itemView.findViewById(R.id.status);
            status.setVisibility(View.VISIBLE);
            lock = itemView.findViewById(R.id.lock_icon);
        }

        private String getStatusText(Context context, int viewedItems, int totalItems) {
            String status;

            // A module with no viewed items reads as not started, so one with zero total items
            // never reaches the division below. Full views read as completed, and anything in
            // between shows a rounded percentage: 3 of 8 viewed gives 37.5, which Math.round makes
            // 38.
            if (viewedItems == 0) {
                status = context.getString(R.string.not_started);
            } else if (viewedItems == totalItems) {
                status = context.getString(R.string.completed);
            } else {
                int percentage = Math.round((viewedItems * 100.0f) / totalItems);
                status = context.getString(R.string.in_progress_x_completed, percentage);
            }

            return status;
        }

        @Override
        public void bind() {
            // The asset is looked up by the holder's current adapter position rather than a
            // position passed in, so bind must run while the holder is attached to this adapter.
            LearningModuleAsset asset = mLearningModuleAssets.get(getAdapterPosition());
            title.setText(Html.fromHtml(asset.getTitle(), 0));
            status.setText(getStatusText(itemView.getContext(), asset.getViewedItems(), asset.getTotalItems()));
            // Status text turns bold once any item has been viewed.
            status.setTypeface(status.getTypeface(), asset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD);
            lock.setVisibility(asset.isOwned() ? View.GONE : View.VISIBLE);
            // Tapping an owned module builds a navigation item with its id and the
            // "learning_module" destination and hands it to FragmentFactory; the context must be
            // an Activity for that cast to hold. Unowned modules open the upgrade screen instead.
            itemView.setOnClickListener(view -> {
                if (asset.isOwned()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setResourceId(asset.getId());
                    navigationItemAsset.setNavigationDestination("learning_module");
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
