/*
 * Shows library items for one primary tag and one secondary tag as swipeable pages with tab
 * titles. onCreate takes both tags from the navigation item's extra bundle and passes them to a
 * LibraryListLoader, whose list result goes to a ViewPager2 adapter created once per fragment.
 * onCreateView wires up the pager, the tabs and the search button, and onDestroyView undoes that
 * wiring. onResume titles the toolbar with both tag names.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.LibraryListViewPagerAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

public class LibraryListFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * These keys are read from the navigation item's extra bundle, not from the fragment's own
     * arguments.
     */
    public static final String ARGS_PRIMARY_TAG = "args_primary_tag";
    public static final String ARGS_SECONDARY_TAG = "args_secondary_tag";

    private static final int LOADER_LIBRARY_LIST_ID = 425;

    private TagAsset mPrimaryTagAsset;
    private TagAsset mSecondaryTagAsset;

    private LibraryListViewPagerAdapter mLibraryListViewPagerAdapter;
    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private TabLayoutMediator mTabLayoutMediator;

    public static LibraryListFragment newInstance(
            @NonNull NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        LibraryListFragment fragment = new LibraryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoaderManager.initLoader(LOADER_LIBRARY_LIST_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle arguments
        Bundle args = mNavigationItemAsset.getExtraBundle();
        mPrimaryTagAsset = args.getParcelable(ARGS_PRIMARY_TAG);
        mSecondaryTagAsset = args.getParcelable(ARGS_SECONDARY_TAG);

        // The adapter lives as long as the fragment, so data it already holds is still there when
        // a new view is created.
        mLibraryListViewPagerAdapter = new LibraryListViewPagerAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_LIBRARY_LIST_ID: {
                return new LibraryListLoader(mContext, mPrimaryTagAsset, mSecondaryTagAsset);
            }

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_library_list, container, false);

        mViewPager = mView.findViewById(R.id.view_pager);
        // ViewPager2 keeps one page built on each side of the current one while those pages are
        // offscreen.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mLibraryListViewPagerAdapter);

        mTabLayout = mView.findViewById(R.id.tab_layout);
        // Each tab's text comes from the adapter's title for the same position.
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) ->
                tab.setText(mLibraryListViewPagerAdapter.getTabTitle(position))
        );
        // attach needs the pager to already have an adapter, which is why setAdapter comes first.
        mTabLayoutMediator.attach();

        CustomCoordinatorLayout floatingActionMenuView =
                mView.findViewById(R.id.floating_action_menu_view);
        if (floatingActionMenuView != null) {
            floatingActionMenuView.setupMenu(CustomCoordinatorLayout.MenuType.FAB,
                    null, this);
            floatingActionMenuView
                    .setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Detaching stops the mediator from tracking the old pager and tabs, and clearing the
        // field makes any repeat call skip this block.
        if (mTabLayoutMediator != null) {
            mTabLayoutMediator.detach();
            mTabLayoutMediator = null;
        }
        // The adapter outlives the view; unbinding it lets the old pager's RecyclerView go.
        mViewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();

        switch (id) {
            case LOADER_LIBRARY_LIST_ID: {
                // Only the adapter's data changes here; the pager and the tabs are not touched
                // directly.
                mLibraryListViewPagerAdapter.updateData((ArrayList) data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) { }

    @Override
    public void updateView(int viewFlags) { }

    @Override
    public void onResume() {
        super.onResume();
        // Both tag names are passed as format arguments to the title string, so both tags must
        // have been found in onCreate.
        setToolbarTitle(getString(R.string.library_list_title, mPrimaryTagAsset.getName(), mSecondaryTagAsset.getName()));
    }

    @Override
    public void onButtonAssetTrayClick() { }

    @Override
    public void onButtonPrimaryClick() {
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) { }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset item) { }

    @Override
    public void sendMenuAnalytics(int event) { }
}
