/*
 * Builds the main library list, where row 0 is a header naming the selected primary tag and each
 * later row is a horizontal, snapping carousel for one secondary tag. All rows read the shared
 * LibraryLoader.Data that updateData installs, and row n maps to secondaryTagAssets[n - 1]. The
 * header's categories button opens a filter dialog only when a listener was supplied, and the
 * dialog's dismiss callback is routed to that listener. Each carousel owns a nested
 * TagAssetsAdapter, and its "view all" link reports an analytics event before navigating to a full
 * list for the primary and secondary tag pair.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LibraryFilterDialogFragment;
import com.qualadex.android.loader.LibraryLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;

import java.util.HashMap;

public class LibraryAdapter extends BaseLibraryAdapter {

    /**
     * Callback for the header's categories button; it receives whatever value the filter dialog
     * hands its dismiss listener.
     */
    public interface OnPrimaryTagSelectedListener {

        void onPrimaryTagSelected(String selectedPrimaryTagIndex);

    }

    /**
     * When null, the header hides its categories button, so no filter dialog can be opened from
     * this adapter.
     */
    @Nullable
    private final OnPrimaryTagSelectedListener mOnPrimaryTagSelectedListener;

    /**
     * Null until updateData is first called; while it is null getItemCount returns 0, so no holder
     * ever binds against it.
     */
    private LibraryLoader.Data mLibraryData;

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView mLblPrimaryTag;
        private final Button mBtnCategories;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);

            mLblPrimaryTag = itemView.findViewById(R.id.lbl_primary_tag);
            mBtnCategories = itemView.findViewById(R.id.btn_categories);
        }

        @Override
        public void bind() {
            // Assumes selectedPrimaryTagIndex is a valid index into primaryTagAssets.
            String primaryTagName = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex).getName();
            mLblPrimaryTag.setText(primaryTagName);
            // Visibility is set on both branches because recycled header views may keep the
            // previous state.
            if (mOnPrimaryTagSelectedListener != null) {
                mBtnCategories.setVisibility(View.VISIBLE);
                mBtnCategories.setOnClickListener(v -> {
                    // The dialog gets every primary tag name plus the current index so it can mark
                    // the current choice.
                    LibraryFilterDialogFragment dialogFragment = LibraryFilterDialogFragment.newInstance(
                            "list",
                            mContext.getString(R.string.categories),
                            mLibraryData.primaryTagNames,
                            mLibraryData.selectedPrimaryTagIndex
                    );
                    dialogFragment.setOnDismissListener(mOnPrimaryTagSelectedListener::onPrimaryTagSelected);
                    dialogFragment.show(mFragmentManager, LibraryFilterDialogFragment.class.getSimpleName());
                });
            } else {
                mBtnCategories.setVisibility(View.GONE);
            }
        }

    }

    class TagAssetsHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView mSecondaryTagName;
        private final TextView mItemCount;
        private final TextView mViewAll;
        private final RecyclerView mRecyclerView;
        private final TagAssetsAdapter mTagAssetsAdapter;

        TagAssetsHolder(@NonNull View itemView) {
            super(itemView);

            mSecondaryTagName = itemView.findViewById(R.id.secondary_tag_name);
            mItemCount = itemView.findViewById(R.id.item_count);
            mViewAll = itemView.findViewById(R.id.view_all);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);

            // Each carousel holder creates one nested adapter and rebinds it with new tags on
            // every bind instead of replacing it.
            mTagAssetsAdapter = new TagAssetsAdapter(mContext);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setContentDescription("Library Carousel");
            mRecyclerView.setAdapter(mTagAssetsAdapter);

            // Snaps the carousel after a fling so the first visible card lines up with the start
            // edge.
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecyclerView);

            // Set once here; the secondary tag is resolved at click time from the holder's current
            // position, so it stays correct after recycling.
            mViewAll.setOnClickListener(v -> {
                TagAsset primaryTagAsset = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex);
                TagAsset secondaryTagAsset = getSecondaryTagAsset();
                onViewAllClicked(primaryTagAsset, secondaryTagAsset);
            });
        }

        private TagAsset getSecondaryTagAsset() {
            // Row 0 is the header, so adapter position n maps to secondary tag n - 1; position 3
            // reads secondaryTagAssets[2].
            return mLibraryData.secondaryTagAssets.get(getAdapterPosition() - 1);
        }

        /**
         * Logs the parent and child tag ids, then opens the internal library list screen with both
         * tags carried as parcelables.
         */
        private void onViewAllClicked(@NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
            // Report the analytics event.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_parent_tag), String.valueOf(primaryTagAsset.getId()));
            properties.put(mContext.getString(R.string.property_child_tag), String.valueOf(secondaryTagAsset.getId()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_all_from_library, properties);

            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_library_list");

            Bundle bundle = navigationItemAsset.getExtraBundle();
            bundle.putParcelable("args_primary_tag", primaryTagAsset);
            bundle.putParcelable("args_secondary_tag", secondaryTagAsset);
            // The cast requires that this adapter was built with a BaseActivity as its context.
            FragmentFactory.setFragment((BaseActivity) mContext, navigationItemAsset);
        }

        @Override
        public void bind() {
            TagAsset primaryTagAsset = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex);
            TagAsset secondaryTagAsset = getSecondaryTagAsset();

            int totalAssetCount = secondaryTagAsset.getTotalAssetCount();
            // Picks the singular string only for exactly 1: a count of 1 gives "1 " plus the item
            // string, while 0 or 5 use the items string.
            String itemCount = new StringBuilder().append(totalAssetCount).append(" ").append((totalAssetCount == 1) ? mContext.getString(R.string.item) : mContext.getString(R.string.items)).toString();

            mSecondaryTagName.setText(secondaryTagAsset.getName());
            mItemCount.setText(itemCount);
            // Hands the nested adapter this row's tag pair so the carousel shows assets for that
            // combination.
            mTagAssetsAdapter.updateData(primaryTagAsset, secondaryTagAsset);
        }

    }

    public LibraryAdapter(@NonNull Context context, @Nullable OnPrimaryTagSelectedListener onPrimaryTagSelectedListener) {
        super(context);

        mOnPrimaryTagSelectedListener = onPrimaryTagSelectedListener;
    }

    @Nullable
    public LibraryLoader.Data getData() {
        return mLibraryData;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 4 secondary tags give 5 rows.
        return mLibraryData != null ? mLibraryData.secondaryTagAssets.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row after the header is a carousel.
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ASSET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.library_header, parent, false));
            case ITEM_TYPE_ASSET:
                return new TagAssetsHolder(mLayoutInflater.inflate(R.layout.library_carousel_holder, parent, false));
            default:
                // Empty placeholder holder for unknown view types.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    /**
     * The unchecked cast relies on getItemViewType yielding only the header and asset types, whose
     * holders both implement ViewHolderBinder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    /**
     * Replaces the whole data set and redraws every row, the header included.
     */
    public void updateData(@NonNull LibraryLoader.Data data) {
        mLibraryData = data;
        notifyDataSetChanged();
    }

}
