// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a push notification's data.
package com.sailthru.mobile.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Reads a push notification's data: notification_id, category, deep_link and remote_input (the
 * results of a reply action).
 */
public class NotificationBundle {
    private final Bundle mBundle;

    public NotificationBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    @Nullable
    public String getNotificationId() {
        return mBundle.getString("notification_id");
    }

    @Nullable
    public String getCategory() {
        return mBundle.getString("category");
    }

    @Nullable
    public String getDeepLink() {
        return mBundle.getString("deep_link");
    }

    public boolean isDeepLinkNotification() {
        return !TextUtils.isEmpty(getDeepLink());
    }

    @Nullable
    public Bundle getRemoteInputBundle() {
        return mBundle.getBundle("remote_input");
    }

    /**
     * The ID to post the notification under: the same for the same notification ID, else one
     * from the clock.
     */
    public int generateAndroidNotificationID() {
        String id = getNotificationId();
        return id != null ? id.hashCode() : (int) (System.currentTimeMillis() & 0x0FFFFFFFL);
    }
}
