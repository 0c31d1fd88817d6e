/*
 * Fans a notification tap out to registered listeners. Tap listeners and action listeners live in
 * separate sets, so each listener is held once and called in no fixed order. The tap kind picks
 * which set is called. While the callbacks run, the calling thread's ID is registered with the
 * SafeExecutor and removed afterwards.
 */
package app.device.payload;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.sailthru.mobile.sdk.NotificationCategory;
import com.sailthru.mobile.sdk.enums.NotificationActionState;
import com.sailthru.mobile.sdk.interfaces.NotificationActionTappedListener;
import com.sailthru.mobile.sdk.interfaces.NotificationTappedListener;

import java.util.HashSet;
import java.util.Set;

public class NotificationTapDispatcher {
    public static final String TAG = "m0";

    public final Set<NotificationTappedListener> notificationListeners = new HashSet<>();
    public final Set<NotificationActionTappedListener> actionListeners = new HashSet<>();
    public final NotificationIntentFactory pendingIntents;
    public final SafeExecutor executor;

    public NotificationTapDispatcher(@NonNull NotificationIntentFactory pendingIntents, @NonNull SafeExecutor executor) {
        this.pendingIntents = pendingIntents;
        this.executor = executor;
    }

    @VisibleForTesting
    public void dispatchTap(@NonNull Context context, @NonNull Bundle incoming, @Nullable NotificationCategory.ActionItem actionItem, @NonNull NotificationActionState actionState, @NonNull TapKind kind) {
        // Register the current thread while the listener callbacks are dispatched.
        long currThreadId = Thread.currentThread().getId();
        try {
            // The finally block removes the ID even when a listener throws, so the ID never stays
            // registered after this method returns.
            executor.addThreadId(currThreadId);

            switch (kind) {
                case Notification:
                    // Every tap listener gets the same incoming bundle.
                    for (NotificationTappedListener listener : this.notificationListeners) {
                        listener.onNotificationTapped(context, incoming);
                    }
                    break;
                case NotificationAction:
                    // An action tap without an action item calls no listener.
                    if (actionItem != null) {
                        for (NotificationActionTappedListener listener : this.actionListeners) {
                            // Listeners get the action as a string, plus the item's label and the
                            // tap's state.
                            listener.onNotificationActionTapped(context, incoming, actionItem.action.toString(), actionItem.label, actionState);
                        }
                    }
                    break;
            }
        } finally {
            executor.removeThreadId(currThreadId);
        }
    }

    @VisibleForTesting
    public enum TapKind {
        Notification, NotificationAction
    }
}
