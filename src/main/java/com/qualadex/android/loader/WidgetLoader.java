/*
 * Loads the navigation items of one navigation group for a dashboard widget and drops the hidden
 * ids gathered from ApptimizeHelper and Utils. It can also fill in per-item counts. A single Data
 * object is reused across loads, and refreshViews tells the caller whether the item list changed
 * since the previous load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {
  private boolean              mIncludeNavItemCounts;
  private int                  mNavigationGroupAssetId;
  /**
   * Reused by every load and package-visible so subclasses share it; it holds the last list
   * returned.
   */
  Data mData;

  public WidgetLoader(@NonNull Context context, int navigationGroupAssetId, boolean includeNavItemCounts) {
    super(context);
    mNavigationGroupAssetId = navigationGroupAssetId;
    mIncludeNavItemCounts = includeNavItemCounts;
    mData = new Data();
  }

  @Override
  protected void onStartLoading() {
    // Always force loading the data
    forceLoad();
  }

  @Nullable
  @Override
  public Data loadInBackground() {
    Context context = getContext();
    // Retrieve all hidden ids from ApptimizeHelper and for tiered users
    List<Integer> navItemIdsToRemove = ApptimizeHelper.getHiddenNavigationItemsIds(context);
    // addAll changes the list returned by ApptimizeHelper, so that list has to be modifiable.
    navItemIdsToRemove.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
    ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, navItemIdsToRemove);

    if (mIncludeNavItemCounts) {
      for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
        AssetHelper.setNavItemCounts(context, navigationItemAsset);
      }
    }

    // Compares the lists element by element with equals. On the first load the stored list is
    // null, so refreshViews is true. An unchanged list keeps the old instance.
    mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
    if (mData.refreshViews) {
      mData.navigationItemAssets = navigationItemAssets;
    }
    return mData;
  }

  public static class Data {
    public boolean                   refreshViews;
    public ArrayList<NavigationItemAsset> navigationItemAssets;
  }
}
