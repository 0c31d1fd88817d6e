/*
 * Builds a two-level category tree for the custom quiz builder on a background thread. Category
 * type ids come from the navigation item's resource id or, when that is zero, from every
 * navigation item of the two listed kinds. Root categories for those types are loaded, then each
 * root's children, and the roots are sorted against the purchase data. The finished list is cached
 * so a later start does not reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CustomQuizBuilderLoader extends AsyncTaskLoader<ArrayList<CategoryInfo>> {

    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Set only at the end of loadInBackground; once non-null it stops onStartLoading from forcing
     * another load.
     */
    private ArrayList<CategoryInfo> mCategoryInfos;

    public CustomQuizBuilderLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mCategoryInfos == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CategoryInfo> loadInBackground() {
        Debug.v();

        Context context = getContext();
        // Read before any queries but used only by the final sort.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        //loading all category ids
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // A non-zero resource id narrows the tree to that single type.
        if (mNavigationItemAsset.getResourceId() != 0) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());

        } else {
            //loading all category type ids
            ArrayList<NavigationItemAsset> navigationItemAssets =
                    AssetHelper.loadNavigationItems(context, new String[]{"flashcard_categories", "flashcards"});
            // The set collapses duplicate resource ids among the navigation items.
            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }

        Debug.v("categoryTypeIds: %s", categoryTypeIds);
        //loading categories by category type ids

        //loading roots only
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(AssetHelper.loadCategories(context.getContentResolver(), categoryTypeIds, "0", null,
                null, null, false, false, false));
        Debug.v("parentCategoryAssets: %s", categoryInfos.size());

        //loading leaf categories by parent ids
        for (CategoryInfo categoryInfo : categoryInfos) {
            // One query per root, so N roots cost N + 1 category queries; children of children are
            // never fetched.
            ArrayList<CategoryInfo> childCategoryInfos = new ArrayList<>(AssetHelper.loadCategories(context.getContentResolver(), categoryTypeIds, String.valueOf(categoryInfo.getId()), null,
                    null, null, false, false, false));
            // Children are appended to the root's own list, which is what the caller receives.
            categoryInfo.subcategoryInfos.addAll(childCategoryInfos);
            Debug.v("childCategoryAssets: %s", categoryInfo.subcategoryInfos.size());
        }

        //sorting
        PurchaseHelper.sortCategoryInfos(categoryInfos, purchaseData, false, true);
        // Cached before returning so a restart reuses this list.
        mCategoryInfos = categoryInfos;
        return categoryInfos;
    }
}
