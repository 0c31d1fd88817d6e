/*
 * Loads the groupings for a navigation item together with the current purchase data from
 * PurchaseOrderHelper. The navigation item is read from the arguments bundle. No result is kept,
 * so onStartLoading forces a fresh load on every start.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class GroupingLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>> {

    private NavigationItemAsset mNavigationItemAsset;

    public GroupingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            // Stays null when args is null; loadInBackground calls getResourceId on it, so callers
            // must pass a bundle holding this key.
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Override
    public ArrayList<GroupingAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);

        return AssetHelper.loadGroupings(context, mNavigationItemAsset.getResourceId(), purchaseOrderHelper.getPurchaseData());
    }
}
