// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): hears taps on a push's action buttons.
package com.sailthru.mobile.sdk.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.sailthru.mobile.sdk.enums.NotificationActionState;

/**
 * Told when the user taps an action button of a push notification.
 */
public interface NotificationActionTappedListener {
    void onNotificationActionTapped(Context context, Bundle bundle, String title, String category, NotificationActionState actionState);
}
