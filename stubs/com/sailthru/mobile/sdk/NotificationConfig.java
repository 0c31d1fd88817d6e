// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): how push notifications are built.
package com.sailthru.mobile.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * How push notifications are built: their action categories and what a tap opens. The app sets
 * no content intent of its own, so a tap opens what the SDK chooses.
 */
public class NotificationConfig {
    /**
     * Builds the PendingIntent that a tap on a notification sends.
     */
    public interface ContentIntentBuilder {
        PendingIntent build(Context context, Bundle bundle);
    }

    private final List<NotificationCategory> mCategories = new ArrayList<>();

    public void addCategory(NotificationCategory category) {
        mCategories.add(category);
    }

    @Nullable
    public Intent getRawContentIntent() {
        return null;
    }

    @Nullable
    public ContentIntentBuilder getContentIntentBuilder() {
        return null;
    }
}
