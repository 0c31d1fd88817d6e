package com.qualadex.android.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.localytics.android.Localytics;
import com.qualadex.android.Debug;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's events, user profile and custom dimensions go to Localytics, device attributes to
 * Sailthru Mobile. Each SDK runs only when its app key is set in the manifest meta-data
 * ({@value #META_DATA_LOCALYTICS_KEY}, {@value #META_DATA_SAILTHRU_KEY}); without it the calls do
 * nothing.
 */
public class Analytics {

    private static final String META_DATA_LOCALYTICS_KEY = "LOCALYTICS_APP_KEY";
    private static final String META_DATA_SAILTHRU_KEY = "SAILTHRU_APP_KEY";

    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final Analytics sInstance = new Analytics();

    /**
     * The device's advertising id, or null until it is known (it needs the Play services ads
     * library, which the app does not require).
     */
    public volatile AdInfo mAdInfo;

    /**
     * Holds the application, so the singleton keeps no activity alive. It stays null until init,
     * which trackEvent checks.
     */
    private Context mContext;
    private boolean mLocalyticsInitialized;
    private boolean mSailthruInitialized;

    public static class AdInfo {
        public String id;
    }

    private Analytics() {
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Starts the SDKs; called once from {@code Application#onCreate}, as the SDKs require.
     */
    public void init(@NonNull Application application) {
        mContext = application;
        // Stays null when the package lookup fails, which leaves both SDKs off.
        Bundle metaData = null;
        try {
            metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(e);
        }
        // Only the key's presence is checked here; its value is not passed to Localytics.
        if (metaData != null && metaData.getString(META_DATA_LOCALYTICS_KEY) != null) {
            Localytics.integrate(application);
            mLocalyticsInitialized = true;
        }
        if (metaData != null && metaData.getString(META_DATA_SAILTHRU_KEY) != null) {
            new SailthruMobile().startEngine(application, metaData.getString(META_DATA_SAILTHRU_KEY));
            mSailthruInitialized = true;
        }
        Debug.v("localytics: %b, sailthru: %b", mLocalyticsInitialized, mSailthruInitialized);
        // The advertising id lookup blocks and may not run on the main thread. mAdInfo is volatile
        // because this thread writes it and others read it.
        new Thread(this::loadAdInfo).start();
    }

    /**
     * @return The Localytics custom dimension as a number, or 0 when unset or not a number.
     */
    public int getLocalyticsDimensionAsInt(int dimension) {
        try {
            // The dimension is stored as text: "4" gives 4, while null or "abc" throws
            // NumberFormatException and gives 0.
            return mLocalyticsInitialized ? Integer.parseInt(Localytics.getCustomDimension(dimension)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Tags the user with the given identifiers (e.g. first name).
     */
    public void identify(@NonNull HashMap<String, String> identifiers) {
        if (mLocalyticsInitialized) {
            for (Map.Entry<String, String> identifier : identifiers.entrySet()) {
                Localytics.setIdentifier(identifier.getKey(), identifier.getValue());
            }
        }
    }

    /**
     * Adds one to a Localytics custom dimension that holds a count.
     */
    public void incrementCustomDimension(int dimension) {
        if (mLocalyticsInitialized) {
            // For example, a stored "4" becomes "5". An unset or non-numeric value restarts the
            // count at 1.
            Localytics.setCustomDimension(dimension, String.valueOf(getLocalyticsDimensionAsInt(dimension) + 1));
        }
    }

    /**
     * Counts a launch of the app (from its launcher entry: the home screen, the widget or a push) in
     * custom dimension 9, which the start's upgrade popup and the synced number of sessions read.
     */
    public void countLaunch() {
        incrementCustomDimension(9);
    }

    public void incrementProfileProperty(@StringRes int property, long value) {
        if (mLocalyticsInitialized) {
            Localytics.incrementProfileAttribute(mContext.getString(property), value);
        }
    }

    public boolean isLocalyticsInitialized() {
        return mLocalyticsInitialized;
    }

    public boolean isSailthruInitialized() {
        return mSailthruInitialized;
    }

    public void setSailthruAttribute(@NonNull String key, @Nullable String value) {
        if (mSailthruInitialized) {
            AttributeMap attributes = new AttributeMap();
            attributes.putString(key, value);
            // No listener is given, so the outcome of the call is not reported.
            new SailthruMobile().setAttributes(attributes, null);
        }
    }

    public void trackEvent(@StringRes int event) {
        trackEvent(event, null);
    }

    public void trackEvent(@StringRes int event, @Nullable Map<String, String> properties) {
        // Before init there is no context to resolve the event name, so the event is dropped.
        if (mContext == null) {
            return;
        }
        String name = mContext.getString(event);
        Debug.v("event: %s, properties: %s", name, properties);
        if (mLocalyticsInitialized) {
            Localytics.tagEvent(name, properties);
        }
    }

    /**
     * Reads the advertising id through the Play services ads library when it is present.
     */
    private void loadAdInfo() {
        try {
            // Looked up by reflection, so the app runs without the ads library. Any failure, its
            // absence included, leaves mAdInfo null.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, mContext);
            AdInfo adInfo = new AdInfo();
            adInfo.id = (String) info.getClass().getMethod("getId").invoke(info);
            mAdInfo = adInfo;
        } catch (Exception e) {
            Debug.v("No advertising id: %s", e);
        }
    }
}
