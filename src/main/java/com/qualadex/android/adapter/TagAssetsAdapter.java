/*
 * Shows the taggables of a secondary tag asset as dashboard-style cards in a RecyclerView, binding
 * attachments and topics through UiHelper. updateData stores the primary and secondary tag assets
 * and refreshes the whole list. It must run before the list asks for its count, because
 * getItemCount reads the secondary asset directly. Each AssetHolder picks its UiHelper calls by
 * the taggable's type string, and a click hands the full taggable list and the position to
 * startAsset. After each bind, the card is measured at the list's inner width, and the
 * RecyclerView's minimum height is raised to the tallest card seen so far.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class TagAssetsAdapter extends BaseLibraryAdapter {
    public static final int ASSETS_DISPLAY_LIMIT = 12;

    private TagAsset mPrimaryTagAsset;
    private TagAsset mSecondaryTagAsset;
    /**
     * Captured in onAttachedToRecyclerView so that bind can read the list's measured width and
     * padding and adjust its minimum height.
     */
    private RecyclerView mRecyclerView;

    public TagAssetsAdapter(@NonNull Context context) {
        super(context);

        // Pixel padding for placeholder preview images, taken from a dimension resource and passed
        // to both preview image helpers in bind.
        mPlaceHolderImagePadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_4xlarge);
    }

    @Override
    public int getItemCount() {
        // Counts every taggable of the secondary tag asset, or zero when its list is null; the
        // primary tag asset plays no part in the count.
        ArrayList<Taggable> taggables = mSecondaryTagAsset.getTaggables();
        return taggables != null ? taggables.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // RecyclerView attaches an adapter before it binds any holder, so this reference is set by
        // the time bind uses it.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AssetHolder assetHolder = (AssetHolder) holder;
        // The position argument is not passed on; bind looks up its own item through
        // getAdapterPosition.
        assetHolder.bind();
    }

    public void updateData(@NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;

        // A full refresh, because both tag assets may change at once and any item may differ.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public AssetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item uses the same card layout whatever its taggable type, so viewType is not
        // consulted.
        return new AssetHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false));
    }

    /**
     * Looks up each card's views once per inflated layout, so that bind only has to set their
     * contents.
     */
    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final ImageView mIcon;
        private final TextView mMetaData;
        private final TextView mTitle;
        private final TextView mDescription;

        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        private final View mContentSourceHolder;
        private final ImageView mContentSourceImage;
        private final TextView mContentSourceText;

        AssetHolder(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mIcon = itemView.findViewById(R.id.icon);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mTitle = itemView.findViewById(R.id.title);
            mDescription = itemView.findViewById(R.id.description);

            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);

            mContentSourceHolder = itemView.findViewById(R.id.content_source_holder);
            mContentSourceImage = itemView.findViewById(R.id.content_source_image);
            mContentSourceText = itemView.findViewById(R.id.content_source_text);

            // Set object model specific UI items.
            itemView.findViewById(R.id.series_lines).setVisibility(View.GONE);

            // Set widget specific UI items.
            itemView.findViewById(R.id.continue_label).setVisibility(View.GONE);
            // Like the two views above, the status holder is hidden once per holder; bind never
            // shows any of them, so recycled cards keep them gone.
            itemView.findViewById(R.id.status_holder).setVisibility(View.GONE);

            // The position and both tag assets are read when the click happens, not when the card
            // is bound, so a click after updateData uses the current data.
            itemView.setOnClickListener(view -> {
                startAsset(mSecondaryTagAsset.getTaggables(), getAdapterPosition(), mPrimaryTagAsset, mSecondaryTagAsset,
                        mContext.getString(R.string.value_home_library));
            });
        }

        @Override
        public void bind() {
            Taggable taggable = getTaggableAtPosition(mSecondaryTagAsset.getTaggables(), getAdapterPosition());

            // Only the Attachment and Topic type strings set card content; for any other type the
            // views keep whatever they held before.
            switch (taggable.getType()) {
                case "Attachment":
                    // The cast relies on an Attachment type string always coming with an
                    // AttachmentAsset; the Topic branch makes the same assumption for TopicAsset.
                    AttachmentAsset attachmentAsset = (AttachmentAsset) taggable;

                    // Add asset description.
                    UiHelper.addAssetDescription(attachmentAsset, mTitle, mDescription);

                    // Display preview image.
                    UiHelper.displayAttachmentPreviewImage(mContext, mImageView, attachmentAsset, mPlaceHolderImagePadding);

                    // Render other meta data for attachment.
                    UiHelper.renderAttachmentMetaData(mContext, attachmentAsset, new DashboardWidgetAsset(), mProgressBar, mMetaData, mIcon);

                    // Display bookmark.
                    UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, mSecondaryTagAsset.getLibraryTaggingAsset());

                    // Add content source.
                    UiHelper.addContentSource(mContext, attachmentAsset, mContentSourceHolder, mContentSourceImage, mContentSourceText);
                    break;
                case "Topic":
                    // The attachment branch hands the progress bar to renderAttachmentMetaData.
                    // This branch has no progress to show and hides the bar itself, so a recycled
                    // attachment card's bar does not stay visible.
                    TopicAsset topicAsset = (TopicAsset) taggable;

                    // Add asset description.
                    UiHelper.addAssetDescription(topicAsset, mTitle, mDescription);

                    // Add preview image.
                    UiHelper.displayTopicPreviewImage(mContext, mImageView, topicAsset, mPlaceHolderImagePadding);

                    // Render other meta data for topic.
                    UiHelper.renderTopicMetaData(mContext, topicAsset, new DashboardWidgetAsset(), mMetaData, mIcon);

                    // Display bookmark.
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mSecondaryTagAsset.getLibraryTaggingAsset());

                    // Add content source.
                    UiHelper.addContentSource(mContext, topicAsset, mContentSourceHolder, mContentSourceImage, mContentSourceText);

                    // Hide progress bar.
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }

            // Update minimum height requirement of recycler view.
            int recyclerViewPaddingStart = mRecyclerView.getPaddingStart();
            int recyclerViewPaddingEnd = mRecyclerView.getPaddingEnd();

            // A zero width means the list has not been measured yet, so the step is skipped; binds
            // after layout raise the height instead.
            if (mRecyclerView.getMeasuredWidth() != 0) {
                // The card width is the list's measured width minus its start and end padding,
                // applied exactly. Example: a list 1080 px wide with 48 px padding on each side
                // gives an exact width of 984 px.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mRecyclerView.getMeasuredWidth() - recyclerViewPaddingStart - recyclerViewPaddingEnd, View.MeasureSpec.EXACTLY);
                // Mode 0 is MeasureSpec.UNSPECIFIED, so the card takes whatever height its content
                // needs.
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredRecyclerViewItemHeight = itemView.getMeasuredHeight();

                // The minimum only ever grows, so it settles at the tallest card bound so far, and
                // the list does not shrink when shorter cards are bound later.
                if (mRecyclerView.getMinimumHeight() < measuredRecyclerViewItemHeight) {
                    mRecyclerView.setMinimumHeight(measuredRecyclerViewItemHeight);
                }
            }
        }
    }
}
