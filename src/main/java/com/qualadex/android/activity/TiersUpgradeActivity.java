/*
 * Shows tiered upgrade options as pager tabs. onCreate installs the adapter and starts loader 0,
 * which fetches the purchase orders of the Tiered Pricing kind. onLoadFinished hands them to the
 * adapter and rebuilds the tabs.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.adapter.TiersUpgradeAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Shows the tiered upgrade options, one tab each.
 */
public class TiersUpgradeActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    private TiersUpgradeAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is set before loading, so the pager has an adapter while the list is still
        // empty.
        mAdapter = new TiersUpgradeAdapter(this, getSupportFragmentManager(), mNavigationItemAsset);
        setAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new PurchaseOrderUpgradeLoader(this, "Tiered Pricing");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> data) {
        // Each delivery replaces the adapter's list, and the tabs are then rebuilt from it.
        mAdapter.setAssets(data);
        updateTabs();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader) {
    }
}
