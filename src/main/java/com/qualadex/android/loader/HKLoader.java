/*
 * Loads the HK data held in an attachment once HKHelper reports its SDK initialized and available.
 * loadInBackground returns null early for no attachment, an attachment with id 0, an unavailable
 * SDK, a missing stored attachment or an empty content id. Only a complete result is kept for
 * reuse on restart.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;

public class HKLoader extends AsyncTaskLoader<HKData> {

    private AttachmentAsset mAttachmentAsset;
    private HKData mHKData;

    public HKLoader(@NonNull Context context, @Nullable AttachmentAsset attachmentAsset) {
        super(context);

        mAttachmentAsset = attachmentAsset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        if (mHKData == null) {
            forceLoad();
        }
    }

    @Override
    public HKData loadInBackground() {
        Debug.v();

        Context context = getContext();
        HKData hKData;

        if (mAttachmentAsset == null || mAttachmentAsset.getId() == 0) {
            return null;
        }

        HKHelper.getInstance().setup(context);

        // Blocks the loader thread, polling every 100 ms, until initialization finishes; an
        // interrupt only cuts one sleep short.
        while (!HKHelper.getInstance().isHKInitialized()) {
            Debug.v("Waiting for SDK to initialize");

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }

        if (!HKHelper.getInstance().isHKAvailable()) {
            Debug.v("Humankit is not available");
            return null;
        }

        // The attachment is reloaded by id from the store, and that copy's content meta is read
        // rather than the one passed in.
        AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(context, mAttachmentAsset.getId());

        Debug.v("attachmentAsset: %s", attachmentAsset);

        if (attachmentAsset == null) {
            return null;
        }

        hKData = attachmentAsset.getContentMetaAsHumankit();

        Debug.v("hKData: %s", hKData);

        if (TextUtils.isEmpty(hKData.getContentId())) {
            return null;
        }

        mHKData = hKData;

        return hKData;
    }
}
