// Stand-in for the Localytics SDK (com.localytics.android:library): passes in-app events to the app's messaging listeners.
package com.localytics.android;

import androidx.annotation.NonNull;

/**
 * The app sets no messaging listener, so every configuration passes through unchanged.
 */
class MessagingListenerBroker {
    private static final MessagingListenerBroker sInstance = new MessagingListenerBroker();

    private MessagingListenerBroker() {
    }

    @NonNull
    static MessagingListenerBroker getInstance() {
        return sInstance;
    }

    @NonNull
    InAppConfiguration localyticsWillDisplayInAppMessage(@NonNull InAppCampaign campaign,
                                                         @NonNull InAppConfiguration configuration) {
        return configuration;
    }
}
