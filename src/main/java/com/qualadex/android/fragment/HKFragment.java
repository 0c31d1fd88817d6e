/*
 * Shows a 3D anatomy model from an attachment in an HKHuman view, with a bookmark toggle, a close
 * button and analytics for model events. onCreateView builds the views and the HKHuman, registers
 * this fragment as its callback interface and starts the HKLoader. onLoadFinished stores the
 * resulting HKData and calls updateView, which shows an error, shows an offline message and waits
 * for connectivity, or loads the content by id. HKHuman callbacks hide the loading view and report
 * selections, chapter changes, animation completion and load errors. The viewed event stamps a
 * start time that the dismissed event sent from onDestroy uses to report seconds spent viewing.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;

import com.biodigital.humansdk.HKAnnotation;
import com.biodigital.humansdk.HKCamera;
import com.biodigital.humansdk.HKColor;
import com.biodigital.humansdk.HKHuman;
import com.biodigital.humansdk.HKHumanInterface;
import com.biodigital.humansdk.HKTimeline;
import com.biodigital.humansdk.HumanUIOptions;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HKLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

public class HKFragment extends BaseFragment implements NetworkConnectivityNotification, HKHumanInterface {

    /**
     * Loader id that routes onCreateLoader and onLoadFinished to the HKLoader branch; any other id
     * goes to the base class.
     */
    private static final int LOADER_HUMANKIT = 100;

    /**
     * Read from the navigation item's extra parcelable in onCreate; it feeds the HKLoader and the
     * bookmark load and update calls.
     */
    private AttachmentAsset mAttachmentAsset;
    /**
     * Stays null until the loader delivers; while null, updateView shows the error message and
     * analytics events carry no properties.
     */
    private HKData mHKData;

    // Views.
    private View mBookmarkHolder;
    private ImageView mBookmarkImage;
    private View mCloseButtonView;
    private HKHuman mHKHuman;
    private RelativeLayout mHumanHolder;
    private View mLoadingView;
    private TextView mMessageErrorView;
    private View mMessageOfflineView;

    // Analytic variables.
    private long mStartTimeMillis;

    // Networking callback.
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * The navigation item goes into the fragment's arguments, which Android keeps when it
     * re-creates the fragment.
     */
    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        HKFragment fragment = new HKFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void sendAnalyticEvent(@StringRes int eventAction) {
        Debug.v();

        // A property key of 0 tells the three-argument overload to add no extra property.
        sendAnalyticEvent(eventAction, 0, null);
    }

    // region NetworkConnectivityNotification.

    @Override
    public void networkStatusChanged(boolean hasNetwork) {
        Debug.v("connected: %b", hasNetwork);

        // Update view if connectivity changes.
        updateView(0);
    }

    // endregion

    //region HKHumanInterface.

    @Override
    public void onAnimationComplete() {
        Debug.v();

        sendAnalyticEvent(R.string.event_completed_animation);
    }

    @Override
    public void onAnnotationCreated(String id) {
        Debug.v();
    }

    @Override
    public void onAnnotationDestroyed(String id) {
        Debug.v();
    }

    @Override
    public void onAnnotationUpdated(HKAnnotation annotation) {
        Debug.v();
    }

    @Override
    public void onAnnotationsShown(Boolean shown) {
        Debug.v();
    }

    @Override
    public void onCameraUpdated(HKCamera camera) {
        Debug.v();
    }

    @Override
    public void onChapterTransition(String objectId) {
        Debug.v(objectId);

        // A chapter change means content is showing, so the loading view is hidden here as well as
        // in onModelLoaded.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        sendAnalyticEvent(R.string.event_transitioned_chapter, R.string.property_chapter_id, objectId);
    }

    @Override
    public void onModelLoadError(String value) {
        Debug.v("error: %s", value);

        sendAnalyticEvent(R.string.event_model_load_error, R.string.property_error, value);
    }

    @Override
    public void onModelLoaded(String title) {
        Debug.v("title: %s", title);

        // The view change is posted through the hosting Activity's runOnUiThread so it runs on the
        // main thread; this needs mContext to be an Activity and is skipped when mContext is null.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onObjectColor(String id, HKColor color) {
        Debug.v();
    }

    @Override
    public void onObjectDeselected(String objectId) {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_deselected_object, R.string.property_object_id, objectId);
    }

    @Override
    public void onObjectPicked(String id, double[] location) {
        Debug.v();
    }

    @Override
    public void onObjectSelected(String objectId) {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_selected_object, R.string.property_object_id, objectId);
    }

    @Override
    public void onObjectsShown(Map<String, Object> objects) {
        Debug.v();
    }

    @Override
    public void onSceneCapture(String sceneData) {
        Debug.v();
    }

    @Override
    public void onSceneInit(String sceneId) {
        Debug.v();
    }

    @Override
    public void onSceneRestore() {
        Debug.v();
    }

    @Override
    public void onScreenshot(Bitmap screenshot) {
        Debug.v();
    }

    @Override
    public void onTimelineUpdated(HKTimeline timeline) {
        Debug.v();
    }

    @Override
    public void onXrayEnabled(Boolean enabled) {
        Debug.v();
    }

    //endregion

    //region Lifecycle.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The extra must be an AttachmentAsset or this cast throws ClassCastException.
        mAttachmentAsset = (AttachmentAsset) mNavigationItemAsset.getExtraParcelable();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_HUMANKIT:
                // The loader is built from the attachment captured in onCreate, which the fragment
                // lifecycle runs before loaders are created here.
                return new HKLoader(mContext, mAttachmentAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_hk, container, false);

        mCloseButtonView = mView.findViewById(R.id.close);
        mCloseButtonView.setOnClickListener(this);

        mMessageErrorView = mView.findViewById(R.id.message_error);
        // The error and offline messages start hidden and the loading view starts visible;
        // updateView and the HKHuman callbacks switch them later.
        mMessageErrorView.setVisibility(View.GONE);

        mMessageOfflineView = mView.findViewById(R.id.offline_holder);
        mMessageOfflineView.setVisibility(View.GONE);

        mLoadingView = mView.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        // Setup Humankit
        mHumanHolder = mView.findViewById(R.id.human_body);

        // Builds the HKHuman inside the holder layout with every UI option turned on through
        // HumanUIOptions.all.
        mHKHuman = new HKHuman(mHumanHolder, new HashMap<HumanUIOptions, Boolean>() {{
            put(HumanUIOptions.all, true);
        }});
        // Routes HKHuman callbacks to the HKHumanInterface methods in this class.
        mHKHuman.setInterface(this);

        // Starts or reconnects to the HKLoader; its result reaches onLoadFinished, which triggers
        // the first updateView.
        mLoaderManager.initLoader(LOADER_HUMANKIT, null, this);

        mBookmarkImage = mView.findViewById(R.id.image_bookmark);
        mBookmarkHolder = mView.findViewById(R.id.image_bookmark_holder);
        mBookmarkHolder.setOnClickListener((View v) -> {
            Debug.v();

            // The state read here is the one before the toggle, and that earlier value is what
            // updateBookmarkState receives; for example, tapping an unselected bookmark selects
            // the image and passes false.
            boolean selected = mBookmarkImage.isSelected();
            mBookmarkImage.setSelected(!selected);
            AssetHelper.updateBookmarkState(mContext, mAttachmentAsset, null, mNavigationItemAsset, null, selected);
        });

        BaseState bookmarkState = AssetHelper.loadBookmarkState(mContext, mAttachmentAsset, null);
        // Shown as bookmarked only when a stored state exists and is not marked deleted; a missing
        // state means not bookmarked.
        boolean selected = (bookmarkState != null) && !bookmarkState.isDeleted();
        mBookmarkImage.setSelected(selected);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // The dismissed event includes the viewing time only if a viewed event has stamped
        // mStartTimeMillis earlier.
        sendAnalyticEvent(R.string.event_dismissed_model);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_HUMANKIT:
                // The data is cast to HKData; null data leaves mHKData null, so updateView shows
                // the error message.
                mHKData = (HKData) data;
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.close:
                ((Activity) mContext).finish();
                break;
        }
    }

    // endregion

    @Override
    public void updateView(int viewTypes) {
        // The viewTypes argument is not read; the view state comes from mHKData, connectivity and
        // whether the module is downloaded.
        Debug.v("humankitData: %s", mHKData);

        // Remove any previously registered networking callback.
        if (mNetworkCallback != null) {
            // Unregistering first keeps at most one network callback active, since the offline
            // branch below registers a new one each time it runs.
            unregisterForNetworkCallbacks(mNetworkCallback);
        }

        // Update data.
        if (mHKData == null) {
            // With no data there is nothing to load, so the error message replaces the loading
            // view.
            mMessageErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        } else {
            mMessageErrorView.setVisibility(View.GONE);

            boolean networkAvailable = Utils.isNetworkAvailable(mContext);
            Debug.v("networkAvailable: %b", networkAvailable);

            boolean moduleDownloaded = HKHelper.getInstance().isModuleDownloaded(mHKData.getContentId());
            Debug.v("moduleDownloaded: %b", moduleDownloaded);

            // Check for a network connection and/or module zip existing.
            if (!networkAvailable && !moduleDownloaded) {
                // With neither network nor a downloaded module nothing can load, so the loading
                // view is hidden and the offline message shown until networkStatusChanged re-runs
                // this method.
                mLoadingView.setVisibility(View.GONE);

                // Show the offline view and register for network change callbacks.
                mMessageOfflineView.setVisibility(View.VISIBLE);
                mNetworkCallback = registerForNetworkCallbacks(this);
            } else {
                Debug.v("loading module");

                // Hide the offline view and attempt to load the module.
                mMessageOfflineView.setVisibility(View.GONE);

                // Loading goes ahead when the network is up or the module is already downloaded;
                // for example, offline with a downloaded module still loads.
                mHKHuman.load(mHKData.getContentId());

                // This event also stamps mStartTimeMillis, so each load restarts the viewing
                // timer.
                sendAnalyticEvent(R.string.event_viewed_model);
            }
        }
    }

    private void sendAnalyticEvent(@StringRes int eventAction, @StringRes int propertyKey,
                                   @Nullable String propertyValue) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        // Every property, including the extra one, depends on mHKData; before the loader delivers,
        // the event is tracked with an empty map.
        if (mHKData != null) {
            properties.put(mContext.getString(R.string.property_id), mHKData.getContentId());
            if (mHKData.getContentTitle() != null) {
                properties.put(mContext.getString(R.string.property_title), mHKData.getContentTitle());
            }

            // The start time stays 0 until a viewed event, so a dismissal before any load reports
            // no time spent.
            if ((eventAction == R.string.event_dismissed_model) && (mStartTimeMillis > 0)) {
                // Integer division truncates to whole seconds: a start at 1,000,000 ms and a
                // dismissal at 1,095,500 ms gives 95,500 / 1000 = 95.
                int timeSpentViewingInSeconds = (int) ((System.currentTimeMillis() - mStartTimeMillis) / 1000);
                properties.put(mContext.getString(R.string.property_time_spent_viewing),
                        String.valueOf(timeSpentViewingInSeconds));
            }

            if (eventAction == R.string.event_viewed_model) {
                mStartTimeMillis = System.currentTimeMillis();
            }

            if (propertyKey != 0) {
                properties.put(mContext.getString(propertyKey), propertyValue);
            }
        }

        // The event is tracked in every case, even when the property map is empty.
        Analytics.getInstance().trackEvent(eventAction, properties);
    }
}
