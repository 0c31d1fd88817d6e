// Stand-in for the Localytics SDK (com.localytics.android:library): settings an app gives in its localytics.xml.
package com.localytics.android;

import androidx.annotation.NonNull;

/**
 * This app has no localytics.xml, so every setting keeps its default.
 */
class LocalyticsConfiguration {
    private static final LocalyticsConfiguration sInstance = new LocalyticsConfiguration();

    private LocalyticsConfiguration() {
    }

    @NonNull
    static LocalyticsConfiguration getInstance() {
        return sInstance;
    }

    /** Off by default: places work is not scheduled in the background. */
    boolean isPlacesBackgroundServiceEnabled() {
        return false;
    }
}
