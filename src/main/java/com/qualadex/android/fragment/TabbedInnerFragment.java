/*
 * Shows a set of inner dashboards as swipeable tabs, one page per NavigationItemAsset, in the list
 * stored in the navigation item's extra bundle. A ViewPager backed by AddOnAdapter builds each
 * page through FragmentFactory in the child fragment manager, and the TabLayout mirrors it for
 * titles and selection. On first creation the pager opens on the dashboard matching the preferred
 * id passed to newInstance. It inherits the back-stack listener from TabbedFragment but replaces
 * its single-child view.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TabbedInnerFragment extends TabbedFragment {

    /**
     * Key of the page list inside the navigation item's extra bundle; without it the pager has no
     * pages.
     */
    public static final String BUNDLE_EXTRA_INNER_DASHBOARDS = "bundle_extra_inner_dashboards";
    public static final String BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID = "bundle_extra_preferred_dashboard_id";
    /**
     * Read in onCreate; it is 0 when the argument is missing, because Bundle.getInt defaults to 0.
     */
    private int mPreferredDashboardId;

    /**
     * Find the index of the preferred dashboard, or 0 if none matches.
     *
     * @param assets
     *          the assets to find the preferred index for
     *
     * @return the index of the determined preferred dashboard item
     */
    private int getPreferredIndex(@NonNull ArrayList<NavigationItemAsset> assets) {
        Debug.v();
        int i;
        int preferredIndex = 0;
        for (i = 0; i < assets.size(); i++) {
            NavigationItemAsset asset = assets.get(i);
            if (Utils.isPreferredDashboard(asset, mPreferredDashboardId)) {
                preferredIndex = i;
                break;
            }
        }
        return preferredIndex;
    }

    /**
     * Builds one page per asset. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page
     * reach the resumed state; the neighbouring pages it keeps are only started.
     */
    private static class AddOnAdapter extends FragmentStatePagerAdapter {

        Context mContext;
        /**
         * May be null when the bundle has no list; getCount then reports 0 pages, so the other
         * methods are not called.
         */
        ArrayList<NavigationItemAsset> mNavigationItemAssets;

        public AddOnAdapter(@NonNull Context context,
                            @NonNull FragmentManager manager,
                            @NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
            super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            Debug.v();
            mContext = context;
            mNavigationItemAssets = navigationItemAssets;
        }

        @Override
        public int getCount() {
            return mNavigationItemAssets == null ? 0 : mNavigationItemAssets.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // The adapter must return a non-null fragment, so an asset the factory cannot map
            // becomes a blank page instead.
            Fragment childFragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAssets.get(position));
            if (childFragment == null) {
                childFragment = new Fragment();
            }
            return childFragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The asset's name becomes the tab label shown by the TabLayout.
            return mNavigationItemAssets.get(position).getName();
        }
    }

    public static TabbedInnerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                  int preferredDashboardId) {
        Debug.v("navigationItemAsset: %s, preferredDashboardId: %d", navigationItemAsset, preferredDashboardId);
        TabbedInnerFragment fragment = new TabbedInnerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putInt(BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID, preferredDashboardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Debug.v();

        Bundle extraBundle = getArguments();
        if (extraBundle != null) {
            mPreferredDashboardId = extraBundle.getInt(BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID);
        }
        Debug.v("navigationItem: %s, preferredDashboardId: %d", mNavigationItemAsset, mPreferredDashboardId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_tabbed_addon_container, container, false);
        // The preferred page is selected only on the first creation, so restored views rely on
        // the pager restoring its own current page.
        TabLayout tabLayout = mView.findViewById(R.id.tab_layout);
        ViewPager viewPager = mView.findViewById(R.id.view_pager);

        // Updates ViewPager with TabLayout's onPageChangeListener and vice versa.
        tabLayout.setupWithViewPager(viewPager);

        ArrayList<NavigationItemAsset> assets = mNavigationItemAsset
                .getExtraBundle()
                .getParcelableArrayList(BUNDLE_EXTRA_INNER_DASHBOARDS);
        Debug.v("assets: %s", assets);
        // Uses the child fragment manager so page fragments are owned by, and restored with, this
        // fragment.
        AddOnAdapter adapter = new AddOnAdapter(mContext, mChildFragmentManager, assets);
        viewPager.setAdapter(adapter);

        if (savedInstanceState == null) {
            // Select the preferred add-on.
            int preferredIndex = assets == null ? 0 : getPreferredIndex(assets);
            Debug.v("preferredIndex: %d", preferredIndex);
            viewPager.setCurrentItem(preferredIndex);
        }
        return mView;
    }

}
