/*
 * Loads one content source by id on a background thread through AssetHelper, logging the id and
 * the possibly null result. onStartLoading is not overridden here, so the load has to be forced by
 * the caller.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.ContentSourceAsset;

public class ContentSourceLoader extends AsyncTaskLoader<ContentSourceAsset> {

    /**
     * Fixed at construction; every load reads the same id.
     */
    private final int mContentSourceId;

    public ContentSourceLoader(@NonNull Context context, int contentSourceId) {
        super(context);
        Debug.v();
        mContentSourceId = contentSourceId;
    }

    @Nullable
    @Override
    public ContentSourceAsset loadInBackground() {
        Debug.v("contentSourceId: %d", mContentSourceId);

        ContentSourceAsset contentSourceAsset = AssetHelper.loadContentSource(getContext(), mContentSourceId);
        Debug.v("contentSourceAsset: %s", contentSourceAsset);

        return contentSourceAsset;
    }
}
