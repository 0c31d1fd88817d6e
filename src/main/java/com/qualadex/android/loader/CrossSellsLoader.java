/*
 * Loads the promoted apps from the content provider through AssetHelper on the loader's background
 * thread. onStartLoading always calls forceLoad, so every start reloads instead of reusing an
 * earlier result.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CrossSellAsset;

import java.util.ArrayList;

/**
 * Loads the other apps the app promotes, as synced with the app asset.
 */
public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {

    public CrossSellsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        Debug.v();
        // Runs off the main thread, so the provider query does not block the UI.
        return AssetHelper.loadCrossSellAssets(getContext().getContentResolver());
    }
}
