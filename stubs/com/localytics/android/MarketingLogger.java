// Stand-in for the Localytics SDK (com.localytics.android:library): the log of in-app messaging.
package com.localytics.android;

import androidx.annotation.NonNull;

class MarketingLogger extends Logger {
    private static final MarketingLogger sInstance = new MarketingLogger();

    private MarketingLogger() {
        super("Localytics Marketing");
    }

    /** One logger serves the one SDK instance there is. */
    @NonNull
    static MarketingLogger get(@NonNull LocalyticsDelegate localytics) {
        return sInstance;
    }
}
