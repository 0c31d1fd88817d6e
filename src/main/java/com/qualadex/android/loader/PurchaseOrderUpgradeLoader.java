/*
 * Loads purchase orders in the background for one type string and keeps the list. Once a list
 * exists, later starts trigger no new load. Only "Tiered Pricing" and "Subscription" query
 * anything; any other type gives an empty list.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;
    private String mType;

    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String type) {
        super(context);
        Debug.v("type: %s", type);
        mType = type;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        // Only a start before any load has finished triggers loading. After that, this method
        // neither reloads nor redelivers.
        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();
        final Context context = getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        ArrayList<PurchaseOrderAsset> pendingPurchaseOrders = new ArrayList<>();

        // A switch on a String compares with equals and throws NullPointerException on null, so
        // mType must be set.
        switch (mType) {
            case "Tiered Pricing": {
                // The two types use different AssetHelper queries: this one is for the upgrade
                // screen, and the other loads all orders of its type.
                pendingPurchaseOrders = AssetHelper.loadPurchaseOrdersUpgradeScreen(contentResolver, "Tiered Pricing");
                break;
            }
            case "Subscription": {
                pendingPurchaseOrders = AssetHelper.loadAllPurchaseOrders(contentResolver, "Subscription");
                break;
            }
        }

        Debug.v("size: %d", pendingPurchaseOrders.size());
        // Stored before returning, so the check in onStartLoading sees a finished load.
        mPurchaseOrderAssets = pendingPurchaseOrders;
        return mPurchaseOrderAssets;
    }
}
