/*
 * Builds the ordered map of bottom-navigation items for the active user, keyed by item id. It
 * picks the navigation group named after the user's classification, falls back to the default
 * group, loads that group's items minus hidden ids, and keeps only items the user has purchased.
 * Dashboard-group items survive only with at least one displayable child dashboard, and those
 * children are stored in the item's extra bundle. Plain dashboards must pass the display check,
 * and upgrade items are dropped for paid users. When there is no user or group, the map is empty.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BottomNavigationLoader extends AsyncTaskLoader<LinkedHashMap<Integer, NavigationItemAsset>> {

    /**
     * Extra-bundle key under which each kept item stores the name of the group it came from.
     */
    public static final String KEY_NAVIGATION_GROUP_NAME = "key_navigation_group_name";

    /**
     * The bundle is only logged; it has no effect on the result.
     */
    public BottomNavigationLoader(@NonNull Context context, @Nullable Bundle bundle) {
        super(context);
        Debug.v("args: %s", bundle);
    }

    /**
     * A dashboard shows when its asset exists and either it is not hidden-until-purchase or its id
     * is among the purchased dashboard ids. With the hidden flag set and the id not purchased, the
     * result is false.
     */
    private boolean shouldDisplayDashboard(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                                           @NonNull PurchaseOrderHelper.Data data) {
        AppDashboardAsset appDashboardAsset = AssetHelper.loadAppDashboardAsset(context,
                navigationItemAsset.getResourceId());
        return appDashboardAsset != null
                && (!appDashboardAsset.getHiddenShowOnPurchase()
                || data.purchasedDashboardsIds.contains(appDashboardAsset.getId()));
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
    }

    @Override
    public LinkedHashMap<Integer, NavigationItemAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Insertion order follows the helper's item order for kept items. A repeated id replaces
        // the value but keeps its first position.
        LinkedHashMap<Integer, NavigationItemAsset> navigationItems = new LinkedHashMap<>();

        int activeUserId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, activeUserId);

        if (userAsset != null) {
            NavigationGroupAsset navigationGroupAsset = null;

            String classification = userAsset.getClassification();
            Debug.v("classification: %s", classification);
            if (!TextUtils.isEmpty(classification)) {
                // A classification of "premium" looks up "dashboard_nav_premium". An empty
                // classification or a missing group falls back to "dashboard_nav".
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context, "dashboard_nav" + "_" + classification);
            }
            if (navigationGroupAsset == null) {
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context, "dashboard_nav");
            }

            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                // Tiered-user ids are appended to the list the helper returned, so that list must
                // accept additions. The combined list filters both top-level items and group
                // children.
                List<Integer> apptimizeHiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
                apptimizeHiddenIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

                ArrayList<NavigationItemAsset> items = AssetHelper.loadNavigationItemsByGroupId(
                        context, navigationGroupAsset.getId(), apptimizeHiddenIds
                );

                PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
                Debug.v("itemsOwned: %s", purchaseData.purchasedNavigationItemIds);

                for (NavigationItemAsset navItem : items) {
                    Debug.v("navigationItemAsset: %s", navItem);
                    // Unpurchased items are skipped before any destination check.
                    if (purchaseData.purchasedNavigationItemIds.contains(navItem.getId())) {
                        if ("dashboard_group".equals(navItem.getNavigationDestination())) {
                            Debug.v("dashboard_group");
                            ArrayList<NavigationItemAsset> inner =
                                    new ArrayList<>();

                            ArrayList<NavigationItemAsset> groupChildren = AssetHelper.loadNavigationItemsByGroupId(
                                    context, navItem.getResourceId(), apptimizeHiddenIds);

                            for (NavigationItemAsset item : groupChildren) {
                                Debug.v("group: navItem: %s", item);
                                // Children with any other destination are ignored, even if
                                // purchased.
                                if ("dashboard".equals(item.getNavigationDestination())) {
                                    if (shouldDisplayDashboard(context, item, purchaseData)) {
                                        inner.add(item);
                                    }
                                }
                            }
                            int size = inner.size();
                            Debug.v("size: %d", size);
                            // A group with no displayable child dashboards is left out of the map.
                            if (size == 0) {
                                continue;
                            } else {
                                // The item's extra bundle is changed in place, so the caller sees
                                // the inner list on the same object.
                                navItem.getExtraBundle().putParcelableArrayList("bundle_extra_inner_dashboards",
                                        inner);
                            }
                        } else if ("dashboard".equals(navItem.getNavigationDestination())) {
                            Debug.v("dashboard");
                            if (!shouldDisplayDashboard(context, navItem, purchaseData)) {
                                continue;
                            }
                        } else if (NavigationDestination.isUpgradeDestination(navItem.getNavigationDestination())) {
                            Debug.v("upgrade");
                            // Upgrade entries are hidden once the user is paid.
                            if (UserHelper.isPaidUser(context)) {
                                continue;
                            }
                        }
                        // Purchased items with any other destination reach here without further
                        // checks.
                        navItem.getExtraBundle().putString(KEY_NAVIGATION_GROUP_NAME, navigationGroupAsset.getName());
                        navigationItems.put(navItem.getId(), navItem);
                    }
                }

            }

        }

        return navigationItems;
    }

}
