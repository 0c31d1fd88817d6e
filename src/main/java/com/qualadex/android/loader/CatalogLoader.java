/*
 * Loads the catalog page for the navigation item passed in the bundle, scoped to the active user.
 * The result is null when no item was given or the active user's record cannot be loaded.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class CatalogLoader extends AsyncTaskLoader<CatalogPageAsset> {

    private NavigationItemAsset mNavigationItemAsset;

    public CatalogLoader(@NonNull Context context, @Nullable Bundle bundle) {
        super(context);
        Debug.v("args: %s", bundle);
        if (bundle != null) {
            // Null when the bundle or key is missing, which makes the load return null.
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    public CatalogPageAsset loadInBackground() {
        Debug.v();

        CatalogPageAsset catalogPageAsset = null;

        if (mNavigationItemAsset != null) {
            Context context = getContext();
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // The page is looked up by the item's resource id together with the loaded user's
                // id, not the raw active-user value.
                catalogPageAsset = AssetHelper.loadCatalogPageAsset(context, mNavigationItemAsset.getResourceId(),
                        userAsset.getId(), true);
            }
        }

        Debug.v("catalogPageAsset: %s", catalogPageAsset);
        return catalogPageAsset;
    }

}
