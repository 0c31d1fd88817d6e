package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SailthruHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.fragment.TabbedInnerFragment;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.LinkedHashMap;

/**
 * The home screen: a tab per bottom navigation item, opening on the preferred dashboard (a
 * {@code dashboard} item), or on the first tab for {@code internal_landing} and {@code home}. Any other item it is
 * started with (deep link, shortcut, push) opens on top. First it runs what the splash asks for.
 */
public class HomeWidgetActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<LinkedHashMap<Integer, NavigationItemAsset>> {

    private BottomNavigationView mBottomNavigation;
    private LinkedHashMap<Integer, NavigationItemAsset> mNavigationItems = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeAsUp(false);
        mBottomNavigation = findViewById(R.id.bottom_navigation);
        mBottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        String destination = navigationItemAsset.getNavigationDestination();
        if (!"internal_landing".equals(destination) && !"dashboard".equals(destination) && !"home".equals(destination)) {
            FragmentFactory.startDeeplinkNavigationItem(this, navigationItemAsset);
        }
        SplashLoaderResults splashLoaderResults = getIntentBundle().getParcelable("args_splash_loader_results");
        if (splashLoaderResults != null) {
            runSplashFollowUps(splashLoaderResults);
        }
        SailthruHelper.loadSupportedMessages(this, true, (messages, hasUnreadMessages, daysSinceLastMessage) ->
                SailthruHelper.checkImportantMessages(this, messages));
        ShareHelper.checkHomeShareMessage(this);
    }

    private void runSplashFollowUps(@NonNull SplashLoaderResults splashLoaderResults) {
        Debug.v(splashLoaderResults);
        UserAsset userAsset = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        if (splashLoaderResults.questionnaireNavigationItem != null) {
            FragmentFactory.setFragment(this, splashLoaderResults.questionnaireNavigationItem);
        } else if (splashLoaderResults.userAccountResultCode == UserAccountActivity.RESULT_SIGNED_UP
                && userAsset != null && UserHelper.shouldAskForImportantDates(this, userAsset)) {
            FragmentFactory.startNewUserOnboardingForResults(this, "grad_status", null);
        } else if (splashLoaderResults.showUpgrade) {
            UserHelper.setViewedUpgradeScreenPopup(this);
            FragmentFactory.showUpgradeScreen(this, getString(R.string.activities_upgrade_popup), null);
        } else if (TransitionHelper.getInstance(this).checkForMessage(this)) {
            // The last transition message comes with new content.
            SyncUtils.syncContent();
        }
        if (!TextUtils.isEmpty(splashLoaderResults.message)) {
            Snackbar.make(getCoordinatorLayout(), splashLoaderResults.message, Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        NavigationItemAsset navigationItemAsset = mNavigationItems.get(menuItem.getItemId());
        if (navigationItemAsset == null) {
            return false;
        }
        if (!NavigationDestination.isNavigationItemSupportedInsideTab(navigationItemAsset.getNavigationDestination())) {
            FragmentFactory.setFragment(this, navigationItemAsset);
            return false;
        }
        Fragment fragment = "dashboard_group".equals(navigationItemAsset.getNavigationDestination())
                ? TabbedInnerFragment.newInstance(navigationItemAsset, getPreferredDashboardId())
                : TabbedFragment.newInstance(navigationItemAsset);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        setToolbarTitle(navigationItemAsset.getName());
        return true;
    }

    private int getPreferredDashboardId() {
        return "dashboard".equals(mNavigationItemAsset.getNavigationDestination()) ? mNavigationItemAsset.getResourceId() : 0;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof TabbedFragment) || !((TabbedFragment) fragment).navigateBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSyncContentCompleted() {
        // The first content sync brings the navigation.
        if (mNavigationItems.isEmpty()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
        }
    }

    @NonNull
    @Override
    public Loader<LinkedHashMap<Integer, NavigationItemAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new BottomNavigationLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader, LinkedHashMap<Integer, NavigationItemAsset> data) {
        mNavigationItems = data;
        Menu menu = mBottomNavigation.getMenu();
        menu.clear();
        int selectedItemId = 0;
        for (NavigationItemAsset navigationItemAsset : data.values()) {
            if (menu.size() == mBottomNavigation.getMaxItemCount()) {
                break;
            }
            MenuItem menuItem = menu.add(Menu.NONE, navigationItemAsset.getId(), Menu.NONE, navigationItemAsset.getName());
            int iconId = Utils.getResourceDrawableFromString(this, "nav_icon_" + navigationItemAsset.getNavigationIconId());
            if (iconId != 0) {
                menuItem.setIcon(iconId);
            }
            if (selectedItemId == 0 || Utils.isPreferredDashboard(navigationItemAsset, getPreferredDashboardId())) {
                selectedItemId = navigationItemAsset.getId();
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment) {
            // Restored: check the tab shown.
            selectedItemId = ((BaseFragment) fragment).getNavigationItemAsset().getId();
            MenuItem menuItem = menu.findItem(selectedItemId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        } else if (selectedItemId != 0) {
            mBottomNavigation.setSelectedItemId(selectedItemId);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader) {
    }
}
