/*
 * Shows media attachments grouped under purchase-order section headers in a RecyclerView. Each
 * AttachmentHolder is either a header row, which has no attachment, or an attachment row, so the
 * caller builds the flat list in display order and passes it to updateData. An attachment row
 * shows a thumbnail, a title, metadata and a bookmark control. Tapping an owned attachment starts
 * playback with every owned audio or video attachment in the list. Tapping an unowned one opens
 * the upgrade screen for its purchase order, and unowned rows show a lock in place of the play
 * control.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row of the list. It is a header when attachmentAsset is null, and then
     * purchaseOrderAsset supplies the title. Otherwise it is an attachment, and the owned flag
     * decides between playback and the upgrade screen.
     */
    public static class AttachmentHolder {

        public PurchaseOrderAsset purchaseOrderAsset;
        public AttachmentAsset attachmentAsset;
        public boolean owned;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final NavigationItemAsset mNavigationItemAsset;
    private final Context             mContext;
    private final LayoutInflater      mLayoutInflater;

    /**
     * updateData replaces this list as a whole. Click handlers read the field when the tap
     * happens, so they see the list that is current at that moment.
     */
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public AttachmentsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null attachment marks a header row. For example, [header A, clip 1, clip 2] yields
        // SECTION, ITEM, ITEM.
        return mAttachmentHolders.get(position).attachmentAsset != null ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeaderViewHolder headerViewHolder;
        final ItemViewHolder itemViewHolder;
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:

                itemViewHolder = (ItemViewHolder) holder;

                String title = MediaHelper.getMediaTitle(attachmentHolder.attachmentAsset);
                String url = MediaHelper.getMediaUrl(mContext, attachmentHolder.attachmentAsset);
                String contentType = attachmentHolder.attachmentAsset.getContentContentType();
                // The defaults are a 16:9 ratio and no placeholder. Only the Humankit type
                // switches to 4:3, and content of an unrecognised type keeps no placeholder at
                // all.
                String aspectRatio = mContext.getString(R.string.aspect_ratio_16_9);
                int placeholderImage = 0;

                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    placeholderImage = R.drawable.media_audio_thumb;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    placeholderImage = R.drawable.media_video_thumb;
                } else if (MediaHelper.isMediaTypeImage(contentType)) {
                    placeholderImage = R.drawable.media_image_thumb;
                } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ratio_4_3);
                    placeholderImage = R.drawable.media_humankit_thumb;
                }

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemViewHolder.mediaThumbnail.getLayoutParams();
                // Set on every bind because a recycled cell may still carry the ratio of the
                // attachment it showed before.
                layoutParams.dimensionRatio = aspectRatio;

                itemViewHolder.mediaTitle.setText(title);
                // Setting the placeholder before loading means the cell never shows the previous
                // attachment's image while Picasso loads. It is also what stays when the URL is
                // empty. A zero resource clears the image.
                itemViewHolder.mediaThumbnail.setImageResource(placeholderImage);
                if (!TextUtils.isEmpty(url)) {
                    // Picasso's placeholder takes a drawable resource id, so it is passed only
                    // when one was chosen above.
                    if (placeholderImage != 0) {
                        Picasso.get().load(url).placeholder(placeholderImage).into(itemViewHolder.mediaThumbnail);
                    } else {
                        Picasso.get().load(url).into(itemViewHolder.mediaThumbnail);
                    }
                }
                // The listener captures the holder for this position. Rebinding replaces the
                // listener, so a recycled cell always acts on the row it currently shows.
                itemViewHolder.itemView.setOnClickListener(v -> {

                    Debug.v();

                    // Taps on attachments that have no URL do nothing.
                    if (attachmentHolder.attachmentAsset.getUrl() != null) {

                        // Check if current asset is owned by the current user.
                        if (attachmentHolder.owned) {

                            // Prepare owned audio and video to be passed to the media player.
                            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
                            // Collects every owned audio or video attachment, in list order, as
                            // the playlist passed with the tapped item. The tapped item itself is
                            // included only if it qualifies.
                            for (AttachmentHolder attachmentHolder1 : mAttachmentHolders) {
                                if (attachmentHolder1.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentHolder1.attachmentAsset))
                                    attachmentAssets.add(attachmentHolder1.attachmentAsset);
                            }

                            MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachmentAssets);
                        } else {

                            // Attachment is locked, launch upgrade screen.
                            FragmentFactory.showUpgradeScreen(mContext, attachmentHolder.purchaseOrderAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment), String.valueOf(attachmentHolder.attachmentAsset.getId()));
                        }
                    }
                });

                // Runs before the lock check below, which overrides mediaPlay for unowned
                // attachments.
                UiHelper.renderAttachmentMetaData(mContext, attachmentHolder.attachmentAsset, null, itemViewHolder.progressBar, itemViewHolder.mediaLength, itemViewHolder.mediaPlay);

                // Render "Bookmark" option.
                UiHelper.renderAttachmentBookmark(mContext, itemViewHolder.bookmarkHolder,
                        itemViewHolder.bookmarkImage, attachmentHolder.attachmentAsset, mNavigationItemAsset);

                // Owned rows leave mediaPlay as the metadata call above set it.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);

                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }

                break;

            case TYPE_SECTION:

                headerViewHolder = (HeaderViewHolder) holder;

                // Header rows read only the purchase order's name, so purchaseOrderAsset must be
                // set on every header holder.
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());

                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:

                return new ItemViewHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));

            case TYPE_SECTION:

                return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));

            default:

                // Fallback for an unknown view type: an empty holder, which onBindViewHolder skips
                // because its switch has no matching case.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());

        // Kept by reference, not copied; the notify call makes the list redraw every row and
        // re-read every view type.
        this.mAttachmentHolders = attachmentHolders;

        notifyDataSetChanged();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.section);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView    mediaTitle;
        ImageView   mediaThumbnail;
        ProgressBar progressBar;
        ImageView   mediaPlay;
        TextView    mediaLength;
        ImageView   arrow;
        ImageView   bookmarkImage;
        View        bookmarkHolder;

        ItemViewHolder(View itemView) {
            super(itemView);
            mediaTitle = itemView.findViewById(R.id.media_title);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            progressBar = itemView.findViewById(R.id.progress_bar);
            mediaPlay = itemView.findViewById(R.id.media_play);
            // The play, length and arrow views start hidden. Only the bind code can show play or
            // length again, and this adapter never shows the arrow.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = itemView.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);
            arrow = itemView.findViewById(R.id.arrow);
            arrow.setVisibility(View.GONE);
            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }
    }
}
