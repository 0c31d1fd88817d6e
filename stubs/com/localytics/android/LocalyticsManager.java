// Stand-in for the Localytics SDK (com.localytics.android:library): the SDK's core.
package com.localytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the app context and the SDK's stored values. The in-app dismiss button keeps its
 * defaults: the stock image, at the left, shown.
 */
final class LocalyticsManager implements LocalyticsDelegate {
    private static final String PREFERENCES_NAME = "localytics";
    private static final String KEY_CUSTOM_DIMENSION = "custom_dimension_";
    /** The install referrer, or "" when it can't be had; kept, as there is no upload here. */
    private static final String KEY_ATTRIBUTION_ID = "attribution_id";

    private static final LocalyticsManager sInstance = new LocalyticsManager();

    private final Logger mLogger = new Logger("Localytics");
    private volatile Context mAppContext;
    private volatile SharedPreferences mPreferences;

    private LocalyticsManager() {
    }

    @NonNull
    static LocalyticsManager getInstance() {
        return sInstance;
    }

    /**
     * Keeps the context and, once per install, collects the install referrer (retried on a later
     * start when the referrer service was disconnected or unavailable).
     */
    void integrate(@NonNull Context context) {
        mAppContext = context.getApplicationContext();
        final SharedPreferences preferences = mAppContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mPreferences = preferences;
        if (!preferences.contains(KEY_ATTRIBUTION_ID)) {
            PlayServicesUtils.collectAttributionId(mAppContext, mLogger,
                    referrer -> preferences.edit().putString(KEY_ATTRIBUTION_ID, referrer).apply(),
                    retry -> {
                        if (!retry) {
                            preferences.edit().putString(KEY_ATTRIBUTION_ID, "").apply();
                        }
                    });
        }
    }

    void setCustomDimension(int dimension, @Nullable String value) {
        SharedPreferences preferences = mPreferences;
        if (preferences == null) {
            mLogger.log(Logger.LogLevel.ERROR, "setCustomDimension before integrate: ignored");
            return;
        }
        preferences.edit().putString(KEY_CUSTOM_DIMENSION + dimension, value).apply();
    }

    @Nullable
    String getCustomDimension(int dimension) {
        SharedPreferences preferences = mPreferences;
        return preferences == null ? null : preferences.getString(KEY_CUSTOM_DIMENSION + dimension, null);
    }

    @Nullable
    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Nullable
    @Override
    public Bitmap getInAppDismissButtonImage() {
        return null;
    }

    @NonNull
    @Override
    public Localytics.InAppMessageDismissButtonLocation getInAppDismissButtonLocation() {
        return Localytics.InAppMessageDismissButtonLocation.LEFT;
    }

    @Override
    public boolean isInAppDismissButtonHidden() {
        return false;
    }
}
