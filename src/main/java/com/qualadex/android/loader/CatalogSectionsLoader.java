/*
 * Builds the list of catalog sections shown for the active user's catalog, each section carrying
 * its pages. The catalog comes from the purchase data and the user from the stored active user. If
 * either is missing, the result is an empty list. Recommended pages, when there are any, come
 * first as a section built here, titled from a string resource. The stored sections follow in the
 * order AssetHelper returns them. Each section is kept only if it has at least one page for this
 * user.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

/**
 * A loader to fetch catalog sections and their products for a particular catalog.
 */
public class CatalogSectionsLoader extends AsyncTaskLoader<ArrayList<CatalogSectionAsset>> {

    /**
     * No arguments are taken; the user and catalog are read at load time, so each load reflects
     * the current purchase data.
     */
    public CatalogSectionsLoader(@NonNull Context context) {
        super(context);
        Debug.v();
    }

    @NonNull
    @Override
    public ArrayList<CatalogSectionAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        // Returned as is when either lookup below fails, so callers get an empty list, never null.
        ArrayList<CatalogSectionAsset> items = new ArrayList<>();

        // Fetch the logged in user
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {
            // Fetch the active user's catalog package
            BaseAsset catalogAsset = PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset;
            Debug.v("catalogAsset: %s", catalogAsset);

            if (catalogAsset != null) {
                // Add recommended pages section first, if it exists
                Debug.v("Loading recommended pages");
                ArrayList<CatalogPageAsset> recommendedCatalogPageAssets = AssetHelper.loadCatalogPageRecommendedAssets(context, catalogAsset.getId(),
                        userAsset.getId());
                // The recommended section is added only when non-empty, and size is reused for
                // each section in the loop below.
                int size = recommendedCatalogPageAssets.size();
                if (size > 0) {
                    // This section is created here rather than loaded; only its title and pages
                    // are set.
                    CatalogSectionAsset catalogSectionAsset = new CatalogSectionAsset();
                    catalogSectionAsset.setTitle(context.getString(R.string.catalog_recommended_addon));
                    catalogSectionAsset.setCatalogPageAssets(recommendedCatalogPageAssets);
                    items.add(catalogSectionAsset);
                }

                Debug.v("Load sections");
                // Add all remaining catalog sections
                ArrayList<CatalogSectionAsset> catalogSectionAssets = AssetHelper.loadCatalogSectionAssets(context, catalogAsset.getId());
                // With sections holding 2, 0 and 5 pages, the first and third are added, after the
                // recommended section if it exists.
                for (CatalogSectionAsset catalogSectionAsset : catalogSectionAssets) {
                    Debug.v("catalogSectionAsset: %s", catalogSectionAsset);
                    ArrayList<CatalogPageAsset> catalogPageAssets = AssetHelper.loadCatalogPageAssets(context,
                            catalogSectionAsset.getId(), userAsset.getId());
                    size = catalogPageAssets.size();
                    Debug.v("size: %d", size);
                    if (size > 0) {
                        // Pages are attached to the section object that loadCatalogSectionAssets
                        // returned, and that object is what ends up in the result.
                        catalogSectionAsset.setCatalogPageAssets(catalogPageAssets);
                        items.add(catalogSectionAsset);
                    }
                }
            }
        }

        Debug.v("items: %s", items);
        return items;
    }

}
