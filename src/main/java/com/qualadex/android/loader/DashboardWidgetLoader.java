/*
 * Loads the dashboard widgets for a navigation item. A home destination loads all widgets and a
 * dashboard destination loads those for its resource id; any other destination, or a missing item,
 * yields an empty list. Widgets whose id is in the always-hidden list from ApptimizeHelper are
 * then removed. onStartLoading does not force a load, so the caller has to.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class DashboardWidgetLoader extends AsyncTaskLoader<List<DashboardWidgetAsset>> {

    /**
     * Null without args or without the "key_navigation_item_asset" entry; the empty result still
     * goes through filtering.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public DashboardWidgetLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        // No forceLoad here, unlike the other loaders in this package.
        super.onStartLoading();
        Debug.v();
    }

    @Override
    public List<DashboardWidgetAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();

        List<DashboardWidgetAsset> widgetAssets = new ArrayList<>();
        if (mNavigationItemAsset != null) {
            if (NavigationDestination.isHome(mNavigationItemAsset.getNavigationDestination())) {
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context);

            } else if (NavigationDestination.isDashboard(mNavigationItemAsset.getNavigationDestination())) {
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context, mNavigationItemAsset.getResourceId());
            }
        }

        //filtering out widgets with certain ids
        List<Integer> alwaysHiddenWidgetIds = ApptimizeHelper.getAlwaysHiddenWidgetIds(context);

        // Iterating over a copy lets the original list be changed during the loop without a
        // ConcurrentModificationException.
        List<DashboardWidgetAsset> widgetAssetsToIterate = new ArrayList<>(widgetAssets);
        for (DashboardWidgetAsset widgetAsset : widgetAssetsToIterate) {
            if (alwaysHiddenWidgetIds.contains(widgetAsset.getId())) {
                // remove(Object) drops the first element equal to this widget.
                widgetAssets.remove(widgetAsset);
            }
        }

        Debug.v("widgetAssets: %s", widgetAssets.size());
        return widgetAssets;
    }
}
