/*
 * Pages through the assets held by BasePagerAdapter, giving each page an ExhibitFragment built
 * from the navigation item and that asset, and a tab labelled with the asset's title in a custom
 * tab layout.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class ExhibitsPagerAdapter extends BasePagerAdapter {

    public ExhibitsPagerAdapter(@NonNull Context context,
                                @NonNull FragmentManager fragmentManager,
                                @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    @Override
    public Fragment getItem(int position) {
        return ExhibitFragment.newInstance(mNavigationItemAsset, (BaseAsset) getAssets().get(position));
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position, boolean isPageSelected) {
        // The asset at each page position is cast to TopicAsset here to read its title, so every
        // entry in getAssets must be one.
        String title = ((TopicAsset) getAssets().get(position)).getTitle();
        Debug.v("title: %s", title);
        return title;
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
