// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): hears taps on a push.
package com.sailthru.mobile.sdk.interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * Told when the user taps a push notification.
 */
public interface NotificationTappedListener {
    void onNotificationTapped(Context context, Bundle bundle);
}
