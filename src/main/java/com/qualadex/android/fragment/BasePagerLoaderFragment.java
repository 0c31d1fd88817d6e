/*
 * Base for fragments shown as pages of a pager activity. onCreate reads the page's asset, index
 * and next/previous flags from the arguments, and keeps the hosting activity as
 * PagerNavigationCallbacks when it implements that interface. Previous and next button clicks go
 * to previousModel and nextModel. These forward the move to the activity and then log an analytics
 * event chosen by the navigation destination's type, carrying the properties gathered through
 * addAnalyticsProperty. isCurrentIndex compares the page's stored index with the activity's
 * current one.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;

import java.util.HashMap;

/**
 * This abstract Fragment serves as the parent for paged fragments. It passes next/previous navigation events
 * to the hosting activity.
 */
abstract
public class BasePagerLoaderFragment extends BaseFragment {

    /**
     * Flags from the arguments saying whether neighbouring pages exist; both stay false when no
     * arguments were given.
     */
    protected boolean bHasNext;
    protected boolean bHasPrevious;

    /**
     * This page's position in the pager; stays 0 when no arguments were given.
     */
    protected int mIndex;
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;

    protected BaseAsset mAsset;
    /**
     * Sent with every navigation event; keys are resolved string resources, so adding the same
     * resource twice overwrites the earlier value.
     */
    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Adds a field we want to keep track for analytics.
     *
     * @param resourceId int
     * @param value      String
     */
    void addAnalyticsProperty(int resourceId, String value) {
        // Before onCreate sets mContext the property is dropped; the key is resolved through the
        // application context.
        if (mContext != null) {
            mAnalyticsProperties.put(mContext.getApplicationContext().getString(resourceId), value);
        }
    }

    /**
     * Whether this fragment is at the current index of the hosting pager activity.
     *
     * @return boolean
     */
    boolean isCurrentIndex() {
        if (mContext instanceof BasePagerActivity) {
            // For example, mIndex 2 with the activity's current index 2 gives true; a host that is
            // not a BasePagerActivity always gives false.
            return ((BasePagerActivity) mContext).getCurrentIndex() == mIndex;
        }

        return false;
    }

    /**
     * Bubble up the next model event to the hosting activity and track it for analytics.
     */
    void nextModel() {
        Debug.v();
        // When the host does not implement PagerNavigationCallbacks, neither the move nor the
        // analytics event happens.
        if (mPagerNavigationCallbacks != null) {
            // Go to next model.
            mPagerNavigationCallbacks.modelNext();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // The first matching destination type decides the event; a destination of none of the
            // three types moves without logging.
            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_next_topic, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        // Only the previous and next buttons are handled; clicks on other views are ignored.
        if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            previousModel();
        } else if (id == R.id.btn_next) {
            Debug.v("Click Next");
            nextModel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The host is kept only when it implements the interface; otherwise the field stays null
        // and navigation does nothing.
        if (mContext instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) mContext;
        }

        Debug.v("PagerNavigationCallbacks: %s", mPagerNavigationCallbacks);

        Bundle args = getArguments();
        if (args != null) {
            mAsset = args.getParcelable(KEY_ID);
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
            mIndex = args.getInt("key_index");
        }

        // This log reads mNavigationItemAsset, so the arguments must also carry the navigation
        // item that BaseFragment.onCreate reads.
        Debug.v("index: %d, asset: %s, navigationDestination: %s, hasPrevious: %b, hasNext: %b",
                mIndex,
                mAsset,
                mNavigationItemAsset.getNavigationDestination(),
                bHasPrevious,
                bHasNext);
    }

    /**
     * Bubble up the previous model event to the hosting activity and track it for analytics.
     */
    void previousModel() {
        Debug.v();
        // Mirrors nextModel: move first, then log the event matching the destination type.
        if (mPagerNavigationCallbacks != null) {
            // Go to previous model.
            mPagerNavigationCallbacks.modelPrevious();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_topic, mAnalyticsProperties);
            }
        }
    }
}
