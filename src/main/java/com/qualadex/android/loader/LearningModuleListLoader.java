/*
 * Loads the learning modules for a navigation item from the local store and marks each as owned
 * when its id is among the purchased learning module ids. The item's resource id and extra ints
 * select the modules. No result is kept, so every start reloads and reapplies ownership from the
 * current purchase data.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {

    private NavigationItemAsset mNavigationItemAsset;

    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    @Nullable
    public ArrayList<LearningModuleAsset> loadInBackground() {
        Context context = getContext();
        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
        PurchaseOrderHelper.Data purchaseData = purchaseOrderHelper.getPurchaseData();
        ArrayList<LearningModuleAsset> learningModuleAssets = AssetHelper.loadLearningModuleAssets(context.getContentResolver(),
                mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraInts());

        for (LearningModuleAsset learningModuleAsset : learningModuleAssets) {
            // Sets the flag either way, so each module's ownership reflects this purchase data
            // alone.
            learningModuleAsset.setOwned(purchaseData.purchasedLearningModuleIds.contains(learningModuleAsset.getId()));
        }

        return learningModuleAssets;
    }
}
