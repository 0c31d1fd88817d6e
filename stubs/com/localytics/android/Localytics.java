// Stand-in for the Localytics SDK (com.localytics.android:library): its public entry.
package com.localytics.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The SDK's public calls. Nothing is sent anywhere: custom dimensions are kept on the device.
 */
public final class Localytics {
    /** The corner of an in-app message that holds its dismiss button. */
    public enum InAppMessageDismissButtonLocation {
        LEFT, RIGHT
    }

    private Localytics() {
    }

    /**
     * Starts the SDK for the app; call once on the main thread, for example in
     * Application#onCreate. Custom dimensions are kept only from then on.
     */
    public static void integrate(@NonNull Context context) {
        LocalyticsManager.getInstance().integrate(context);
    }

    public static void setCustomDimension(int dimension, @Nullable String value) {
        LocalyticsManager.getInstance().setCustomDimension(dimension, value);
    }

    @Nullable
    public static String getCustomDimension(int dimension) {
        return LocalyticsManager.getInstance().getCustomDimension(dimension);
    }

    /** Events, identifiers and profile attributes are not sent anywhere. */
    public static void tagEvent(@NonNull String event, @Nullable Map<String, String> attributes) {
    }

    public static void setIdentifier(@NonNull String key, @Nullable String value) {
    }

    public static void incrementProfileAttribute(@NonNull String attribute, long value) {
    }

    public static void setTestModeEnabled(boolean enabled) {
        Constants.setTestModeEnabled(enabled);
    }
}
