/*
 * Shows one tab's assets as a vertical list, with a header row at position 0 and one row per entry
 * of the tab's asset list after it. setTabData installs the tab together with its page index, and
 * that index decides whether the header shows the tab's status icon and name. Asset rows bind
 * according to the asset's type string, passing Topic and Attachment assets to the matching
 * UiHelper renderers. Tapping a row calls the inherited startAsset with the whole asset list, the
 * row's index and the tab's two tags, and the header's sort button calls the inherited
 * onSortButtonClicked.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

public class LibraryListAdapter extends BaseLibraryAdapter {

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final Button mBtnSort;
        private final ImageView mStatusIcon;
        private final TextView mStatusText;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);

            mBtnSort = itemView.findViewById(R.id.btn_sort);
            mStatusIcon = itemView.findViewById(R.id.status_icon);
            mStatusText = itemView.findViewById(R.id.status_text);

            // Wired once per holder, so recycled headers keep the same handler.
            mBtnSort.setOnClickListener(v -> onSortButtonClicked());
        }

        @Override
        public void bind() {
            // INVISIBLE on the first tab keeps the header's layout space while hiding the status
            // icon and text.
            mStatusIcon.setVisibility(mHeaderStatusVisibility);
            mStatusText.setVisibility(mHeaderStatusVisibility);

            // Keeps the text before the first " (": "Videos (12)" becomes "Videos", and text
            // without that sequence is used whole.
            final String tabName = mTabData.tabText.split(" \\(")[0];
            mStatusIcon.setImageResource(mTabData.tabIcon);
            mStatusText.setText(tabName);
        }

    }

    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final ImageView mMediaThumbnail;
        private final ProgressBar mProgressBar;
        private final TextView mAssetTitle;
        private final ImageView mMediaPlay;
        private final TextView mMediaLength;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        AssetHolder(@NonNull View itemView) {
            super(itemView);

            mMediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mAssetTitle = itemView.findViewById(R.id.media_title);
            mMediaPlay = itemView.findViewById(R.id.media_play);
            mMediaLength = itemView.findViewById(R.id.media_length);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);

            mMediaThumbnail.setBackgroundResource(R.drawable.btn_grey_outline);

            // Subtracting 1 skips the header; the position is read at click time so it follows
            // recycling.
            itemView.setOnClickListener(v -> startAsset(mTabData.assets, getAdapterPosition() - 1, mTabData.primaryTagAsset, mTabData.secondaryTagAsset, mContext.getString(R.string.value_view_all)));
        }

        @Override
        public void bind() {
            // Row n shows asset n - 1 of the current tab's list.
            Taggable asset = getTaggableAtPosition(mTabData.assets, getAdapterPosition() - 1);
            // Only the "Topic" and "Attachment" type strings are bound here.
            switch (asset.getType()) {
                case "Topic": {
                    TopicAsset topicAsset = (TopicAsset) asset;
                    UiHelper.addAssetDescription(topicAsset, mAssetTitle, null);
                    UiHelper.displayTopicPreviewImage(mContext, mMediaThumbnail, topicAsset, mPlaceHolderImagePadding);
                    UiHelper.renderTopicMetaData(mContext, topicAsset, null, mMediaLength, mMediaPlay);
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mTabData.secondaryTagAsset.getLibraryTaggingAsset());
                    // Topic rows hide the progress bar, while attachment rows pass it to
                    // renderAttachmentMetaData to manage.
                    mProgressBar.setVisibility(View.GONE);
                    break;
                }
                case "Attachment": {
                    AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    UiHelper.addAssetDescription(attachmentAsset, mAssetTitle, null);
                    UiHelper.displayAttachmentPreviewImage(mContext, mMediaThumbnail, attachmentAsset, mPlaceHolderImagePadding);
                    UiHelper.renderAttachmentMetaData(mContext, attachmentAsset, null, mProgressBar, mMediaLength, mMediaPlay);
                    UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, mTabData.secondaryTagAsset.getLibraryTaggingAsset());
                    break;
                }
            }
        }
    }

    private int mHeaderStatusVisibility;
    private LibraryListLoader.TabData mTabData;

    public LibraryListAdapter(@NonNull Context context) {
        super(context);

        // The padding is passed to the preview image helpers for every asset row.
        mPlaceHolderImagePadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row, so 10 assets give 11 rows.
        return mTabData != null ? mTabData.assets.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ASSET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.library_list_header, parent, false));
            case ITEM_TYPE_ASSET:
                return new AssetHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));
            default:
                // Empty placeholder holder for unknown view types.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    /**
     * Position is the tab's page index; 0 makes the header status INVISIBLE, and any other index
     * makes it VISIBLE.
     */
    public void setTabData(@NonNull LibraryListLoader.TabData tabData, int position) {
        mTabData = tabData;
        mHeaderStatusVisibility = position == 0 ? View.INVISIBLE : View.VISIBLE;
        notifyDataSetChanged();
    }

}
