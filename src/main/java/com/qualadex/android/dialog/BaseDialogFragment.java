/*
 * Shows text content, a main image and a row of tappable thumbnails inside a dialog built by
 * SuperDialogFragment. displayContent is the entry point. It renders mContent into mContentView
 * and loads the first attachment into mMainImage. It builds thumbnails only when there are two or
 * more attachments. Each thumbnail tap feeds its own asset back into loadMainImage, so the main
 * image and the thumbnail row share the asset list and the dialog layout. A main image that cannot
 * be loaded reveals the missing_image view, and tapping btn_close dismisses the dialog.
 */
package com.qualadex.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

abstract public class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    protected static final String KEY_ASSETS = "key_assets";

    protected ContentSmartView mContentView;
    protected ArrayList<AttachmentAsset> mAttachmentAssets;
    protected String mContent;
    protected ImageView mMainImage;

    /**
     * A null asset, or one whose preview URL is empty, goes straight to the missing-image view
     * without starting Picasso. Otherwise the load runs asynchronously, and the callback decides
     * between success and error.
     */
    private void loadMainImage(@Nullable AttachmentAsset attachmentAsset) {
        Debug.v("attachmentAsset: %s", attachmentAsset);

        if (attachmentAsset == null) {
            displayImageDownloadError();
            return;
        }

        final String imageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
        if (TextUtils.isEmpty(imageUrl)) {
            displayImageDownloadError();
            return;
        }

        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                Debug.v("Image loaded: %s", imageUrl);
                // On success the URL becomes the content description, so the image view records
                // which asset it is showing.
                mMainImage.setContentDescription(imageUrl);
            }

            @Override
            public void onError(Exception e) {
                Debug.v();
                displayImageDownloadError();
            }
        };
        Picasso.get().load(imageUrl).into(mMainImage, callback);
    }

    private void setThumbnails() {
        LinearLayout thumbnailsParent = mDialogLayout.findViewById(R.id.thumbnails_parent);
        // Clearing the row first keeps repeated calls from stacking duplicate thumbnails.
        thumbnailsParent.removeAllViews();

        final int padding = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);
        // One LayoutParams object, with the same margin on all four sides, is shared by every
        // thumbnail.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding);

        for (final AttachmentAsset attachmentAsset : mAttachmentAssets) {
            final String thumbnailImageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 0);
            // Assets without a thumbnail URL get no view, so the row can hold fewer thumbnails
            // than mAttachmentAssets has entries.
            if (TextUtils.isEmpty(thumbnailImageUrl)) {
                continue;
            }

            final ImageView thumbnailImage = new ImageView(mContext);
            // Tapping a thumbnail reloads the main image from that thumbnail's own asset.
            thumbnailImage.setOnClickListener(v -> loadMainImage(attachmentAsset));
            thumbnailsParent.addView(thumbnailImage, layoutParams);

            final Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    Debug.v("Thumbnail loaded: %s", thumbnailImageUrl);
                    thumbnailImage.setContentDescription(thumbnailImageUrl);
                }

                @Override
                public void onError(Exception e) {
                    // Not interested...
                }
            };
            Picasso.get().load(thumbnailImageUrl).into(thumbnailImage, callback);
        }
    }

    /**
     * Needs mDialogLayout, plus mContentView when mContent is non-empty and mMainImage when there
     * are assets. Example: three assets load asset 0 as the main image and build up to three
     * thumbnails, while a single asset gives a main image and no thumbnail row.
     */
    protected void displayContent() {
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setContent(null, mContent);
        }

        // Then, attempt to display first image.
        if (mAttachmentAssets != null && !mAttachmentAssets.isEmpty()) {
            loadMainImage(mAttachmentAssets.get(0));
            if (mAttachmentAssets.size() > 1) {
                setThumbnails();
            }
        }
    }

    protected void displayImageDownloadError() {
        Debug.v("Displaying download error");
        mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The back key and outside touches may cancel the dialog. The window background is made
        // transparent, so only the inflated layout's own drawing shows around the content.
        setCancelable(true);
        final Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
