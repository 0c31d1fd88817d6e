package com.sailthru.mobile.sdk.interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * Told when the user taps a push notification.
 */
public interface NotificationTappedListener {
    void onNotificationTapped(Context context, Bundle bundle);
}
