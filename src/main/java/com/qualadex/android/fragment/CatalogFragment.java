/*
 * Shows the list of catalog sections. onCreate builds the adapter around a callback and records a
 * catalog home page view event. onActivityCreated starts a CatalogSectionsLoader, and
 * onLoadFinished hands the loaded list to the adapter and makes the root view visible. The same
 * loader is force-reloaded on every resume and whenever the adapter's callback reports success, so
 * the list picks up changes made through the adapter or on other screens.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CatalogAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogSectionsLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for displaying catalog sections.
 */
public class CatalogFragment extends BaseFragment {
    /**
     * Bundle key under which a map of analytics properties may travel in the navigation asset's
     * extra bundle. CatalogPageFragment reads the same key to merge those properties into its own
     * events.
     */
    public static final String BUNDLE_EXTRA_ANALYTICS_SOURCE_CATALOG_HOME_SCREEN =
            "bundle_extra_analytics_source_catalog_home_screen";
    private static final int LOADER_CATALOG = 100;

    /**
     * Handed to the adapter. A true result forces the catalog loader to fetch again, and false
     * does nothing. The null check covers a call that arrives before the loader has been created.
     */
    private final Callback mCallback = success -> {
        Debug.v();

        if (success) {
            Loader loader = mLoaderManager.getLoader(LOADER_CATALOG);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    };

    private CatalogAdapter mCatalogAdapter;

    /**
     * Create a new "CatalogFragment" and return it.
     *
     * @return a new "CatalogFragment".
     */
    public static CatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        CatalogFragment fragment = new CatalogFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        mLoaderManager.initLoader(LOADER_CATALOG, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Start with empty adapter data.
        mCatalogAdapter = new CatalogAdapter(mContext, mCallback);

        // Event properties start empty and are filled only from the optional map in the extra
        // bundle. The view event is therefore still sent, with no properties, when the extra is
        // absent.
        HashMap<String, String> sourceCatalogHomePageDbProperties = new HashMap<>();
        //get the bundle and check if the extra as the Bundle key. if yes, put it to new Analytic map
        Serializable tempCatalogDBProperties = mNavigationItemAsset.getExtraBundle().getSerializable(BUNDLE_EXTRA_ANALYTICS_SOURCE_CATALOG_HOME_SCREEN);
        // The stored value must be a map of strings to strings, because the unchecked cast relies
        // on it; any other type throws a ClassCastException here.
        if (tempCatalogDBProperties != null)
            sourceCatalogHomePageDbProperties.putAll((Map<String, String>) tempCatalogDBProperties);

        Analytics.getInstance().trackEvent(R.string.event_viewed_catalog_home_page, sourceCatalogHomePageDbProperties);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader;

        if (id == LOADER_CATALOG) {
            // This loader takes only the context, which is why initLoader passes null arguments
            // for this id.
            loader = new CatalogSectionsLoader(mContext);
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Find the recycler view and set properties.
        RecyclerView mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // Finally, set the adapter.
        mRecyclerView.setAdapter(mCatalogAdapter);

        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v(loaderId);

        if (loaderId == LOADER_CATALOG) {
            // Update the view visibility and adapter.
            mView.setVisibility(View.VISIBLE);
            // The data for this id is cast straight to an ArrayList and passed to the adapter, so
            // the loader must deliver a list.
            mCatalogAdapter.updateData((ArrayList) data);
        } else {
            // Defer to super method.
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Fetch the latest on resume.
        Loader loader = mLoaderManager.getLoader(LOADER_CATALOG);
        // getLoader returns null before initLoader has run. When the loader exists, forceLoad
        // fetches fresh sections even if results are already cached.
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void updateView(int id) {

    }

}
