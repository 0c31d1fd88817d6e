/*
 * Turns notification intents into PendingIntents. Deep links and message-view intents are put on a
 * back stack headed by the app's launch intent. Other intents are wrapped as a service, activity
 * or broadcast, according to the class their component names. Flags and request code can be set
 * through extras on the intent; otherwise they default to FLAG_UPDATE_CURRENT and a request code
 * cut from the current time.
 */
package app.device.payload;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.NotificationConfig;

public class PendingIntentFactory {
    @NonNull
    public final NotificationIntentFactory launcherIntents;
    public final TaskStackBuilder stackBuilder;
    @NonNull
    public final Context context;
    @NonNull
    public final NotificationConfig notificationConfig;

    public PendingIntentFactory(@NonNull Context context, @NonNull NotificationIntentFactory launcherIntents, @NonNull NotificationConfig notificationConfig) {
        this.context = context;
        this.launcherIntents = launcherIntents;
        // One TaskStackBuilder, created here, serves every stacked intent this factory builds.
        this.stackBuilder = TaskStackBuilder.create(context);
        this.notificationConfig = notificationConfig;
    }

    public PendingIntent buildDeepLinkIntent(@NonNull String url, @NonNull Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        // The URL becomes the data of an implicit VIEW intent, so the system picks the handler; it
        // is pushed above the launch intent.
        return buildStackedPendingIntent(context, intent, newRequestCode(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    public final PendingIntent buildPendingIntentFor(@NonNull Context context, @NonNull Intent action, @NonNull Bundle data) throws IllegalArgumentException {
        action.addFlags(Intent.FLAG_FROM_BACKGROUND);
        int pendingFlags = action.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT);
        int reqCode = action.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_REQUEST_CODE", newRequestCode());
        // Extras are merged after the two control extras are read, so data cannot change the flags
        // or request code already chosen.
        action.putExtras(data);

        PendingIntent resolvedPending = null;
        Class<?> cls = null;
        // An intent without a component leaves cls null, and the method returns null.
        if (action.getComponent() != null) {
            try {
                cls = Class.forName(action.getComponent().getClassName());
            } catch (ClassNotFoundException ex) {
                String incorrectClass = action.getComponent().getClassName();
                Intent fallbackIntent = this.launcherIntents.getLaunchIntent(context);

                // Fall back to the app's default LAUNCHER intent.
                resolvedPending = PendingIntent.getActivity(context, reqCode, fallbackIntent, pendingFlags);
                SailthruEngine.getLogger().e("SailthruMobile", "Failed to find class \"" + incorrectClass + "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + fallbackIntent);
            }
        }

        if (cls != null) {
            // Tested before the Activity branch, so a MessageActivity class gets the stacked back
            // stack instead of a plain activity intent.
            if (MessageActivity.class.isAssignableFrom(cls)) {
                resolvedPending = buildStackedPendingIntent(context, action, reqCode, pendingFlags);
            } else if (Service.class.isAssignableFrom(cls)) {
                resolvedPending = PendingIntent.getService(context, reqCode, action, pendingFlags);
            } else if (Activity.class.isAssignableFrom(cls)) {
                resolvedPending = PendingIntent.getActivity(context, reqCode, action, pendingFlags);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                resolvedPending = PendingIntent.getBroadcast(context, reqCode, action, pendingFlags);
            } else {
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }

        return resolvedPending;
    }

    public final int newRequestCode() {
        // Trim the returned timestamp to make sure it fits in a positive integer range.
        final long reqLongCode = System.currentTimeMillis() & 0x0FFFFFFFL;
        return (int)reqLongCode;
    }

    @Nullable
    public final PendingIntent buildStackedPendingIntent(@NonNull Context context, @NonNull Intent intent, int requestCode, int intentFlags) {
        Intent launch = launcherIntents.getLaunchIntent(context);
        if (launch != null) {
            // The launch intent goes first so it sits under the target, and back from the target
            // leads to it; if it is null, only the target is stacked.
            this.stackBuilder.addNextIntent(launch);
        }
        return this.stackBuilder.addNextIntent(intent).getPendingIntent(requestCode, intentFlags);
    }
}
