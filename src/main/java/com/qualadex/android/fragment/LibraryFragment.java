/*
 * Shows the library as a list grouped by a selected primary tag, with two ways to pick that tag
 * depending on showLibraryRibbon. When the flag is on, a TabLayout drives the choice through
 * onTabSelected. When it is off, the tab area is hidden and the adapter reports picks through a
 * listener that parses the tag name as an index. Both paths go through onTagSelected, which
 * restarts the loader with the chosen tag id and logs an analytics event. Each load result first
 * rebuilds the tabs if they differ, then becomes the stored data and feeds the adapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.LibraryAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.LibraryLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.HashMap;

public class LibraryFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions,
        TabLayout.OnTabSelectedListener {

    /**
     * There is a single loader id, so selecting a tag restarts the same loader with new arguments
     * instead of adding another one.
     */
    private static final int LOADER_LIBRARY_ID = 400;
    private TabLayout mTabLayout;
    /**
     * This is fixed in onCreate and later read by onCreateView and updateTabs, so onCreate must
     * run first.
     */
    private boolean mShowTabs;

    /**
     * Holds the last loaded data. updateTabs compares against it before it is replaced, and
     * onTabSelected maps tab positions into its primaryTagAssets.
     */
    private LibraryLoader.Data mLibraryData;
    private LibraryAdapter mLibraryAdapter;

    public static LibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderManager.initLoader(LOADER_LIBRARY_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set data source based on if tabs are shown or not
        mShowTabs = ApptimizeHelper.showLibraryRibbon(mContext);
        LibraryAdapter.OnPrimaryTagSelectedListener onTagSelectedListener;
        if (!mShowTabs) {
            // We don't have the tab layout. Use traditional item selection callback
            onTagSelectedListener = tagName -> {
                if (tagName != null) {
                    try {
                        int primaryTagIndex = Integer.parseInt(tagName);
                        LibraryLoader.Data data = mLibraryAdapter.getData();
                        if (data != null) {
                            onTagSelected(data.primaryTagAssets.get(primaryTagIndex));
                        }
                    } catch (Exception e) {
                        mLoaderManager.restartLoader(LOADER_LIBRARY_ID, new Bundle(), this);
                    }
                }
            };
        } else {
            // With tabs shown, the adapter gets no listener and selection comes only from
            // onTabSelected.
            onTagSelectedListener = null;
        }

        mLibraryAdapter = new LibraryAdapter(mContext, onTagSelectedListener);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_LIBRARY_ID: {
                // args is null from initLoader, an empty bundle after a parse failure, or a bundle
                // holding the chosen tag id after onTagSelected.
                return new LibraryLoader(mContext, args);
            }

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_library, container, false);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        // The tab layout is still looked up and kept, but its holder is hidden. updateTabs does
        // nothing while mShowTabs is false.
        if (!mShowTabs) {
            mView.findViewById(R.id.tabs_holder).setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setContentDescription("Library Holder");
        recyclerView.setAdapter(mLibraryAdapter);

        CustomCoordinatorLayout floatingActionMenuView = (CustomCoordinatorLayout)
                mView.findViewById(R.id.floating_action_menu_view);

        // This is skipped when the layout has no floating menu view; otherwise the menu's primary
        // button opens search through onButtonPrimaryClick.
        if (floatingActionMenuView != null) {
            floatingActionMenuView.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);
            floatingActionMenuView.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
        }

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();

        switch (id) {
            case LOADER_LIBRARY_ID: {
                LibraryLoader.Data libraryData = (LibraryLoader.Data) data;

                // updateTabs must run before mLibraryData is replaced, because it compares the
                // previous data with the new result to decide whether to rebuild.
                updateTabs(libraryData);

                mLibraryData = libraryData;
                mLibraryAdapter.updateData(mLibraryData);

                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int viewFlags) {

    }

    @Override
    public void onButtonAssetTrayClick() {
        // Purposefully do nothing
    }

    @Override
    public void onButtonPrimaryClick() {
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        // Purposefully do nothing
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset item) {
        // Do nothing
    }

    @Override
    public void sendMenuAnalytics(int event) {
        // Do nothing
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabIndex = tab.getPosition();
        // getPosition returns -1 for a tab that is not attached to a layout, and such a tab has no
        // matching tag.
        if (tabIndex != -1) {
            onTagSelected(mLibraryData.primaryTagAssets.get(tabIndex));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Purposefully do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Purposefully do nothing
    }

    private void onTagSelected(@NonNull TagAsset selectedTagAsset) {
        int primaryTag = selectedTagAsset.getId();

        Bundle bundle = new Bundle();
        bundle.putInt("key_primary_tag_id", primaryTag);
        // Restarting replaces the current load, and the result again arrives in onLoadFinished,
        // which refreshes both the tabs and the list.
        mLoaderManager.restartLoader(LOADER_LIBRARY_ID, bundle, this);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(mContext.getString(R.string.property_parent_tag), selectedTagAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_parent_tag, parameters);

    }

    private void updateTabs(@NonNull LibraryLoader.Data libraryData) {
        if (mShowTabs && null != mTabLayout) {
            // Check local resources first to see if anything has changed
            boolean hasChanged = true;

            // Tabs are kept only when a previous result exists, its tag list equals the new one,
            // and the tab count matches. For example, an equal three-tag list with three tabs
            // skips the rebuild, while the first load always rebuilds.
            if (null != mLibraryData) {
                if (mLibraryData.primaryTagAssets.equals(libraryData.primaryTagAssets) &&
                        libraryData.primaryTagAssets.size() == mTabLayout.getTabCount()) {
                    // Looks like nothing has changed
                    hasChanged = false;
                }
            }

            if (hasChanged) {
                Debug.v("updateTabs");

                mTabLayout.removeAllTabs();
                // Remove listener so other tabs aren't selected
                mTabLayout.removeOnTabSelectedListener(this);

                for (TagAsset tagAsset : libraryData.primaryTagAssets) {
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setText(tagAsset.getName());
                    // indexOf returns the position of the first equal tag, so equal duplicate tags
                    // all share that first position when compared with selectedPrimaryTagIndex.
                    boolean isSelected = libraryData.primaryTagAssets.indexOf(tagAsset) ==
                            libraryData.selectedPrimaryTagIndex;
                    mTabLayout.addTab(tab, isSelected);
                }

                // The listener is added back only after all tabs exist, so adding the selected tab
                // does not call onTabSelected and restart the loader.
                mTabLayout.addOnTabSelectedListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> dict = new HashMap<>();
        dict.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_dashboard, dict);
    }
}
