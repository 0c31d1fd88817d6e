/*
 * Rebuilds the app's launcher shortcuts from the navigation items in the group named "shortcuts".
 * It runs only on API 25 and above, where ShortcutManager exists. Each navigation item becomes one
 * dynamic shortcut with a label, an optional rank and icon, and a deeplink intent. The full list
 * replaces the current dynamic shortcuts in one call.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    public static final String ACTION = "com.qualadex.nursing.shortcuts";

    public static void updateShortcuts(@NonNull Context context) {

        Debug.v();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (shortcutManager != null) {

                List<ShortcutInfo> shortcuts = new ArrayList<>();

                BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context, "shortcuts");

                if (navigationGroupAsset != null) {

                    List<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupAsset.getId(), null);

                    // Build a ShortcutInfo for each navigation item in the group
                    for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {

                        Debug.v("Creating shortcut for navigation item: %s", navigationItemAsset);

                        // The navigation item id doubles as the shortcut id, so rebuilding yields
                        // the same ids for the same items.
                        ShortcutInfo.Builder shortcutBuilder = new ShortcutInfo.Builder(context, String.valueOf(navigationItemAsset.getId()));
                        shortcutBuilder.setShortLabel(navigationItemAsset.getName());

                        // Rank is set only for a positive order; other items keep the builder's
                        // default rank.
                        if (navigationItemAsset.getOrder() > 0) {
                            shortcutBuilder.setRank(navigationItemAsset.getOrder());
                        }

                        // Look up the "nav_icon_<navigationIconId>" drawable since that's the pattern we follow for the NavigationIconId
                        int navigationIconId = navigationItemAsset.getNavigationIconId();
                        // Zero means the item has no icon id, and a lookup result of zero means no
                        // matching drawable; in both cases the shortcut gets no icon.
                        if (navigationIconId != 0) {
                            int drawableId = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);
                            if (drawableId != 0) {
                                shortcutBuilder.setIcon(Icon.createWithResource(context, drawableId));
                            }
                        }

                        // Attach the destination deeplink
                        Intent intent = new Intent(ShortcutsHelper.ACTION, Utils.createDeeplinkUri(navigationItemAsset));
                        shortcutBuilder.setIntent(intent);

                        shortcuts.add(shortcutBuilder.build());
                    }
                }

                // Runs even when the group is missing or empty. An empty list then clears any
                // dynamic shortcuts set earlier.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }
}
