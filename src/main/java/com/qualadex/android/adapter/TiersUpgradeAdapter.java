/*
 * Supplies one UpgradeOptionFragment page for each purchase order asset held by the base pager
 * adapter, together with each tab's title, icon and custom layout. getItem and getPageTitle both
 * cast the asset at the page position to PurchaseOrderAsset, so every asset in the list must be
 * one. The tab icon marks the first page as the current option unless the user's upgrade status is
 * an active trial.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

public class TiersUpgradeAdapter extends BasePagerAdapter {
    public TiersUpgradeAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);

        Debug.v();
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) getAssets().get(position);
        // The fragment factory receives the navigation item from the base adapter, the order for
        // this page and the page index.
        return UpgradeOptionFragment.newInstance(mNavigationItemAsset, purchaseOrderAsset, position);
    }

    @Override
    @Nullable
    public Drawable getPageDrawable(int position, boolean selected) {
        // The upgrade status is read again on every call, so icons follow status changes whenever
        // the tabs are redrawn.
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

        // Determine whether to display current or default icon.
        int drawable = R.drawable.upgrade_option_tab_icon;
        // Example: on page 0 with any status other than an active trial, the current icon is used.
        // On page 0 during an active trial, or on any other page, the default icon stays.
        if (position == 0 && !upgradeStatus.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE)) {
            drawable = R.drawable.upgrade_option_tab_icon_current;
        }

        return ContextCompat.getDrawable(mContext, drawable);
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        Debug.v(position);

        PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) getAssets().get(position);

        return purchaseOrderAsset.getName();
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_upgrade;
    }
}
