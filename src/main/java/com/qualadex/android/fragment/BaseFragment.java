/*
 * Abstract base for the app's fragments, gathering shared setup and lifecycle wiring. onCreate
 * caches the hosting activity as mContext, the fragment managers, a loader manager and a handler,
 * reads the navigation item from the arguments, and builds a receiver for the sync-completed
 * broadcast. onResume registers that receiver and onPause unregisters it, and each matching
 * broadcast reaches the overridable syncContentCompleted. It supplies default LoaderCallbacks that
 * subclasses override for their own loader ids. It keeps each network callback registered through
 * it so onDestroy can unregister them, and relays toolbar, search and navigation requests to the
 * hosting activity. Subclasses implement updateView to refresh their views for a given id.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

abstract
public class BaseFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks {
    /**
     * Argument key under which BasePagerLoaderFragment reads its page asset.
     */
    public static final String KEY_ID = "key_id";

    private BroadcastReceiver mBroadcastReceiver;
    protected FragmentManager mChildFragmentManager;
    /**
     * The hosting activity, set in onCreate; several methods cast it to BaseActivity or Activity,
     * so it is null before onCreate runs.
     */
    public Context mContext;
    public FragmentManager mFragmentManager;
    protected Handler mHandler;
    protected LoaderManager mLoaderManager;
    protected NavigationItemAsset mNavigationItemAsset;
    protected View mView;
    protected String mTitle;

    /**
     * registerForNetworkCallbacks adds each callback it creates here, so that onDestroy can
     * unregister every one still listed.
     */
    private final ArrayList<ConnectivityManager.NetworkCallback> mNetworkCallbacks = new ArrayList<>();

    private void updateToolbar() {
        Debug.v();
        // The toolbar is only touched when the host is a BaseActivity and a navigation item
        // exists; the flag says whether the item's destination supports the static content view.
        if ((mContext instanceof BaseActivity) && mNavigationItemAsset != null) {
            BaseActivity activity = (BaseActivity) mContext;
            activity.updateToolbarContent(NavigationDestination.isStaticContentViewSupported(mNavigationItemAsset.getNavigationDestination()));
        }
    }

    public NavigationItemAsset getNavigationItemAsset() {
        return mNavigationItemAsset;
    }

    public String getToolbarTitle() {
        return mTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Without this, onCreateOptionsMenu, which refreshes the toolbar, and
        // onOptionsItemSelected would not be called for this fragment.
        setHasOptionsMenu(true);

        mContext = getActivity();
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        // Loader manager scoped to this fragment; subclasses call initLoader on it with this class
        // as the callbacks.
        mLoaderManager = LoaderManager.getInstance(this);
        // The no-argument Handler binds to the Looper of the thread running onCreate, so network
        // notifications posted to it run on that thread.
        mHandler = new Handler();

        // Retrieve any arguments passed by activity.
        Bundle args = getArguments();

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }

        Debug.v("navigationItem: %s", mNavigationItemAsset);

        // Listen for any broadcasts related to syncing.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);

                // Only the sync-completed action is acted on; any other action is ignored.
                switch (intent.getAction()) {
                    case "com.qualadex.nursing.SYNC_CONTENT_COMPLETED":
                        Debug.v();
                        syncContentCompleted();
                        break;
                }
            }
        };
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);
        // Default for ids a subclass does not handle: a plain Loader that loads nothing.
        return new Loader(mContext);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        // The toolbar is refreshed each time the options menu is built.
        updateToolbar();
    }

    @Override
    public void onDestroy() {
        // Network callbacks are released at destroy rather than at pause, so they stay active
        // while the fragment is paused.
        super.onDestroy();
        Debug.v();
        // Unregister all callbacks once the fragment is destroyed.
        unregisterForNetworkCallbacks();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Default ignores results; subclasses handle their own ids and pass others here.
        Debug.v(loader);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Debug.v();
    }

    /**
     * In the event user has selected "Talk to an Expert", launch email program and send
     * request to Support.
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);

        // Only the talk-to-an-expert item is handled here; any other item goes to the superclass,
        // which by default returns false so others may handle it.
        if (item.getItemId() == R.id.action_talk_to_an_expert) {
            // Start the support email intent.
            new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
            // Returning true marks the selection as consumed.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Unregister our receiver
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            // Paired with the registration in onResume, so the receiver only gets broadcasts while
            // the fragment is resumed.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Register our receiver for the sync completed broadcast.
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            // The filter matches only the one action the receiver acts on.
            intentFilter.addAction("com.qualadex.nursing.SYNC_CONTENT_COMPLETED");

            Debug.v("Registering receiver");
            // LocalBroadcastManager delivers only broadcasts sent within this app's process.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        ((BaseActivity) mContext).hideToolbar(false);
    }

    /**
     * Registers a callback for a default network request and returns it, so the caller can later
     * pass it to unregisterForNetworkCallbacks. Callbacks run on a system thread, so each change
     * is posted to mHandler, reporting true on availability and false on loss. Returns null when
     * the connectivity service is unavailable.
     */
    @Nullable
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull final NetworkConnectivityNotification notification) {
        Debug.v();

        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback createdNetworkCallback = null;
        if (connectivityManager != null) {
            createdNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Debug.v();
                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(true));
                    }
                }

                @Override
                public void onLost(Network network) {
                    Debug.v();
                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(false));
                    }
                }
            };

            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), createdNetworkCallback);
            // Keep track of all callbacks so they can be automatically unregistered onDestroy().
            mNetworkCallbacks.add(createdNetworkCallback);
        }

        // Null when no connectivity service was found and nothing was registered.
        return createdNetworkCallback;
    }

    public void setFragment(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        // Navigation is delegated to FragmentFactory, which needs the hosting activity.
        FragmentFactory.setFragment((Activity) mContext, navigationItem);
    }

    /**
     * Set the search view query for newly created fragments when search is active.
     *
     * @param query String
     */
    void setSearchViewQuery(@Nullable String query) {
        ((BaseActivity) mContext).setSearchViewQuery(query, false);
    }

    public void setToolbarTitle(@Nullable String title) {
        mTitle = title;
        // The title is always stored for getToolbarTitle, but only pushed to the activity's
        // toolbar when the host is not a HomeWidgetActivity.
        boolean isHomeActivity = mContext instanceof HomeWidgetActivity;
        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);

        if (!isHomeActivity) {
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }
    }

    /**
     * Empty hook called by the broadcast receiver; subclasses override it to react to a finished
     * content sync.
     */
    public void syncContentCompleted() {
        Debug.v();
    }

    /**
     * Removes a single callback both from the tracking list and from the system, so onDestroy does
     * not unregister it a second time; neither step runs without a connectivity service.
     */
    void unregisterForNetworkCallbacks(@NonNull ConnectivityManager.NetworkCallback networkCallback) {
        Debug.v();

        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            mNetworkCallbacks.remove(networkCallback);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Unregister all existing callbacks.
     */
    private void unregisterForNetworkCallbacks() {
        Debug.v();

        // Called from onDestroy to unregister each callback still in the list; the size check just
        // skips the loop when none were registered.
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && mNetworkCallbacks.size() > 0) {
            for (ConnectivityManager.NetworkCallback networkCallback : mNetworkCallbacks) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * Refreshes the part of the view tied to the given id, typically a loader id passed from
     * onLoadFinished.
     */
    abstract
    public void updateView(int id);
}
