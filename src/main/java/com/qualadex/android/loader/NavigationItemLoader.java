/*
 * Loads the navigation items of one group, fills in each item's counts, and reports whether the
 * result differs from the previous load. A single Data object lives as long as the loader, and
 * each load updates and returns it. refreshViews tells the caller whether the item list changed.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
    /*
     * Private data.
     */
    private int mNavigationGroupAssetId;
    /**
     * Created once in the constructor and returned by every load, so callers always receive the
     * same instance with updated fields.
     */
    private Data mData;

    /*
     ***********
     * Classes *
     ***********
     */
    public static class Data {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public boolean refreshViews;
    }

    /*
     ******************
     * Public methods *
     ******************
     */

    public NavigationItemLoader(@NonNull Context context, int navigationGroupAssetId) {
        super(context);

        mNavigationGroupAssetId = navigationGroupAssetId;
        mData = new Data();
    }

    /*
     ********************
     * Lifecycle events *
     ********************
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public @Nullable NavigationItemLoader.Data loadInBackground() {
        final Context context = getContext();

        final ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, null);
        for (NavigationItemAsset navAsset : navigationItemAssets) {
            AssetHelper.setNavItemCounts(context, navAsset);
        }

        // Check to see if we should refresh the view or not:
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);

        // refreshViews comes from ArrayList.equals, which compares the lists element by element.
        // On the first load the stored list is null, so the result is true. When nothing changed,
        // the old list is kept and the freshly loaded one is discarded.
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
