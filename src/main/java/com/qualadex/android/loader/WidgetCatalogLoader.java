/*
 * Builds the list of catalog pages a dashboard widget shows for the active user. Pages recommended
 * for the catalog in the user's purchase data come first, each titled with the recommended-addon
 * section string. Then come the pages listed in the widget's JSON config, sorted by ascending
 * order. Duplicates are dropped with contains, and when there is no user or no catalog the result
 * is an empty list, never null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

public class WidgetCatalogLoader extends AsyncTaskLoader<ArrayList<CatalogPageAsset>> {
  /**
   * Supplies the JSON config that names the additional pages.
   */
  private final DashboardWidgetAsset mDashboardWidgetAsset;


  public WidgetCatalogLoader(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
    super(context);
    Debug.v();
    mDashboardWidgetAsset = dashboardWidgetAsset;
  }

  @Override
  @NonNull
  public ArrayList<CatalogPageAsset> loadInBackground() {
    Debug.v();
    Context context = getContext();
    ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
    UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
    if (userAsset != null) {
      PurchaseOrderHelper helper = PurchaseOrderHelper.getInstance(context);
      // The catalog comes from PurchaseOrderHelper's purchase data; without one, no pages are
      // loaded.
      BaseAsset catalogAsset = helper.getPurchaseData().catalogAsset;

      Debug.v("catalogAsset: %s", catalogAsset);

      if (catalogAsset != null) {
        // User has catalogAsset, load recommended pages
        Debug.v("Loading recommended pages");
        for (CatalogPageAsset recommendedCatalogPageAsset : AssetHelper.loadCatalogPageRecommendedAssets(context, catalogAsset.getId(), userAsset.getId())) {
          Debug.v("recommendedCatalogPageAsset: %s", recommendedCatalogPageAsset);
          // contains relies on CatalogPageAsset equality, so a page that is already listed is
          // skipped.
          if (!catalogPageAssets.contains(recommendedCatalogPageAsset)) {
            Debug.v("adding");

            recommendedCatalogPageAsset.setSectionTitle(context.getString(R.string.catalog_recommended_addon));
            catalogPageAssets.add(recommendedCatalogPageAsset);
          }
        }

        Debug.v("Getting config for additional pages");
        // Load additional pages based on this widgets config
        try {
          Gson gson = new Gson();
          // Expects a JSON array of objects with catalog_page_id and order. A null or empty config
          // makes Gson return null, which skips this step.
          ArrayList<ConfigItem> configItems = gson.fromJson(mDashboardWidgetAsset.getConfig(), new TypeToken<ArrayList<ConfigItem>>() {}.getType());
          if (configItems != null) {
            // Sort the list by order ascending
            configItems.sort((configItem1, configItem2) -> Integer.compare(configItem1.order, configItem2.order));
            for (ConfigItem configItem : configItems) {
              CatalogPageAsset additionalCatalogPageAsset = AssetHelper.loadCatalogPageAsset(context, configItem.catalog_page_id, userAsset.getId(),
                      false);
              Debug.v("additionalCatalogPageAsset: %s", additionalCatalogPageAsset);

              if (additionalCatalogPageAsset != null && !catalogPageAssets.contains(additionalCatalogPageAsset)) {
                Debug.v("adding");
                catalogPageAssets.add(additionalCatalogPageAsset);
              }
            }
          }
        } catch (Exception e) {
          // Malformed JSON or a failing page load is only logged, and the pages gathered so far
          // are still returned.
          Debug.e(e);
        }
      }
    }
    Debug.v("items: %s", catalogPageAssets);
    return catalogPageAssets;
  }

  /**
   * Field names must match the JSON keys, because Gson fills them by reflection.
   */
  private static class ConfigItem {
    public int catalog_page_id;
    public int order;
  }
}
