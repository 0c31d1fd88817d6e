/*
 * Shows a dashboard widget as a catalog carousel whose items snap to the start edge, hidden until
 * there is something to show. onCreate builds the adapter from the widget asset. onCreateView
 * inflates the layout, attaches that adapter and snap helper, and starts with the view gone.
 * onActivityCreated then starts the catalog loader, and onLoadFinished pushes the product list
 * into the adapter and shows the view only when the list is non-empty. Tapping the header opens
 * the catalog destination and carries analytics source properties for this widget.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCatalogAdapter;
import com.qualadex.android.loader.WidgetCatalogLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetCatalogFragment extends WidgetBaseFragment {

    /**
     * Id used to route this fragment's loader; other ids are passed to the base class in both
     * onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_WIDGET_CATALOG = 100;

    private WidgetCatalogAdapter mWidgetCatalogAdapter;

    public static WidgetCatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetCatalogFragment widgetCatalogFragment = new WidgetCatalogFragment();
        setArguments(widgetCatalogFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCatalogFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // forceLoad makes the loader run a new load even if initLoader returned an existing loader
        // with earlier data. Because this runs after onCreateView, mView exists when the result
        // arrives.
        mLoaderManager.initLoader(LOADER_WIDGET_CATALOG, null, this).forceLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Built here, before onCreateView attaches it, using mContext and mDashboardWidgetAsset as
        // they stand after super.onCreate.
        mWidgetCatalogAdapter = new WidgetCatalogAdapter(mContext, mDashboardWidgetAsset);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_WIDGET_CATALOG:
                return new WidgetCatalogLoader(mContext, mDashboardWidgetAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_catalog, container, false);

        setup(mDashboardWidgetAsset.getWidgetType());

        // Stays gone until onLoadFinished receives at least one product.
        mView.setVisibility(View.GONE);

        RecyclerView recyclerViewCatalog = mView.findViewById(R.id.recycler_view_catalog);

        recyclerViewCatalog.setAdapter(mWidgetCatalogAdapter);

        // After a scroll, the first visible item settles against the start edge of the list.
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerViewCatalog);

        // View header.
        mView.findViewById(R.id.header).setOnClickListener(view -> {
            Debug.v();
            NavigationItemAsset destinationNavigationItemAsset = new NavigationItemAsset();
            destinationNavigationItemAsset.setNavigationDestination("catalog");

            HashMap<String, String> sourceProperties = new HashMap<>();
            // The source id, name and type describe the widget the user tapped, so the catalog
            // screen can attribute the visit.
            sourceProperties.put(mContext.getString(R.string.property_source_id), String.valueOf(mDashboardWidgetAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_source_name), mDashboardWidgetAsset.getName());
            sourceProperties.put(mContext.getString(R.string.property_source_type), mDashboardWidgetAsset.getType());

            Bundle extras = destinationNavigationItemAsset.getExtraBundle();
            // Stored as a Serializable HashMap under this key in the destination's extras.
            extras.putSerializable("bundle_extra_analytics_source_catalog_home_screen", sourceProperties);

            // The cast requires the fragment's context to be an Activity.
            FragmentFactory.setFragment((Activity) mContext, destinationNavigationItemAsset);
        });

        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(final Loader loader, Object data) {
        int loaderId = loader.getId();

        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_WIDGET_CATALOG:
                // Raw cast of the loader result; no type check is made on the elements.
                ArrayList productAssets = (ArrayList) data;

                mWidgetCatalogAdapter.updateData(productAssets);

                // For example, 3 products make the view visible and an empty list hides it again,
                // so a reload can hide a previously shown carousel.
                if (productAssets.size() > 0) {
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                }

                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        // Only delegates to the superclass.
        super.onResume();
    }
}
