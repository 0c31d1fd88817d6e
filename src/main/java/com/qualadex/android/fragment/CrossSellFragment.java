/*
 * Presents a set of cross-sell apps as swipeable pages, with a row of icon tabs and a
 * call-to-action button, and reports user actions to analytics. The adapter is created in
 * onCreate, bound to the ViewPager and tab layout in onCreateView, and filled when the cross-sells
 * loader finishes. Each fill, and each configuration change, reruns updateView, which gives every
 * tab an icon view and dims unselected icons to half opacity. The button opens the current page's
 * link in Custom Tabs, selecting a tab records its app, and destroying the fragment records a
 * cancel event.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CrossSellAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CenteringTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CrossSellFragment extends BaseFragment {

    private static final int LOADER_CROSS_SELLS = 125;

    private Button mCtaButton;
    private CenteringTabLayout mTabLayout;
    private ViewPager mViewPager;

    private CrossSellAdapter mCrossSellAdapter;

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {

        Debug.v();

        CrossSellFragment crossSellFragment = new CrossSellFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        crossSellFragment.setArguments(args);
        return crossSellFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started after onCreate has built the adapter, so the loaded list can go straight into
        // it.
        mLoaderManager.initLoader(LOADER_CROSS_SELLS, null, this);
    }

    @Override
    public void onClick(View view) {

        Debug.v();

        switch (view.getId()) {
            // Only the call-to-action button is handled here; clicks from any other view are
            // ignored.
            case R.id.cta_button:
                openCrossSell();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the pager's pages and reapplies the tab icons and alpha after the
        // configuration change.
        mCrossSellAdapter.notifyDataSetChanged();
        updateView(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCrossSellAdapter = new CrossSellAdapter(mContext);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Debug.v(id);

        switch (id) {
            case LOADER_CROSS_SELLS:
                return new CrossSellsLoader(mContext);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Debug.v();

        mView = inflater.inflate(R.layout.fragment_cross_sells, container, false);

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mCrossSellAdapter);

        mCtaButton = mView.findViewById(R.id.cta_button);
        mCtaButton.setOnClickListener(this);

        mTabLayout = mView.findViewById(R.id.tab_layout);
        // Tabs are built from the pager's adapter, so a tab's position matches the adapter
        // position used to look up its cross-sell asset.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTab(tab, true);
                // The tab position serves as the adapter position, which picks the app recorded in
                // the analytics event.
                selectedAppIcon(mCrossSellAdapter.getCrossSellAssetAtPosition(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Fills in the icons for any tabs that already exist when the view is built.
        updateView(0);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.v();

        // Logged on every destroy with an empty property map, whether or not the call-to-action
        // was tapped first.
        canceledCrossSells();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Debug.v(loader.getId());

        switch (loader.getId()) {
            case LOADER_CROSS_SELLS:
                // Unchecked cast: the loader's result is assumed to be an ArrayList of
                // CrossSellAsset.
                mCrossSellAdapter.updateCrossSells((ArrayList<CrossSellAsset>) data);
                updateView(0);
                break;

            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(getString(R.string.apps_for_you));
    }

    /**
     * Walks every tab. It installs the custom icon layout when a tab has none, loads that tab's
     * app icon, and reapplies the alpha that matches whether the tab is selected.
     */
    @Override
    public void updateView(int id) {

        Debug.v();

        int tabCount = mTabLayout.getTabCount();

        Debug.v("tabs: %d", tabCount);

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                // The custom view is set only once, so later calls reuse the same icon view
                // instead of inflating the layout again.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.cross_sell_tab_icon);
                }
                ImageView icon = getTabIcon(tab);
                if (icon != null) {
                    CrossSellAsset asset = mCrossSellAdapter.getCrossSellAssetAtPosition(i);
                    String appIconUrl = asset.getAppIconUrl();
                    if (!TextUtils.isEmpty(appIconUrl)) {
                        // The helper resolves the image path, with the URL itself as the default.
                        // Picasso then scales the image to dimen_60 in both directions.
                        String appIconFile = Utils.getImagePathWithUrlAsDefault(mContext, appIconUrl);
                        Picasso.get().load(appIconFile).resizeDimen(R.dimen.dimen_60, R.dimen.dimen_60).into(icon);
                    }
                    // Alpha is reapplied after each icon load, so unselected tabs stay dimmed
                    // across repeated updates.
                    updateTab(tab, tab.isSelected());
                }
            }
        }
    }

    private void canceledCrossSells() {

        Debug.v();

        trackEvent(R.string.event_tapped_cancel_from_cross_sells, null);
    }

    private ImageView getTabIcon(@NonNull TabLayout.Tab tab) {

        Debug.v();

        View view = tab.getCustomView();
        if (view != null) {
            return view.findViewById(R.id.cross_sell_icon);
        }
        return null;
    }

    private void openCrossSell() {

        Debug.v();

        // The pager's current page decides which app opens. The value_cross_sell string is passed
        // to the helper as its third argument.
        CrossSellAsset asset = mCrossSellAdapter.getCrossSellAssetAtPosition(mViewPager.getCurrentItem());

        Utils.openUrlInCustomTabs(mContext, asset.getCtaLink(), mContext.getString(R.string.value_cross_sell));

        trackEvent(R.string.event_tapped_install_now_from_cross_sells, asset);
    }

    private void selectedAppIcon(@NonNull CrossSellAsset asset) {

        Debug.v();

        trackEvent(R.string.event_selected_app_icon_from_cross_sells, asset);
    }

    /**
     * Builds the event properties. With an asset, the map gets the call-to-action link and, if
     * there is an icon URL, only that URL's last path segment; for example, a URL ending in
     * /icons/app.png gives app.png. With no asset, the map stays empty.
     */
    private void trackEvent(int eventNameResId, @Nullable CrossSellAsset asset) {

        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        if (asset != null) {
            properties.put(mContext.getString(R.string.property_cta_link), asset.getCtaLink());
            if (asset.getAppIconUrl() != null) {
                properties.put(mContext.getString(R.string.property_app_icon), Uri.parse(asset.getAppIconUrl()).getLastPathSegment());
            }
        }
        Analytics.getInstance().trackEvent(eventNameResId, properties);
    }

    private void updateTab(@NonNull TabLayout.Tab tab, boolean selected) {

        Debug.v();

        ImageView icon = getTabIcon(tab);
        if (icon != null) {
            // Selected tab icons draw at full opacity, others at half.
            icon.setAlpha(selected ? 1.0f : 0.5f);
        }
    }
}
