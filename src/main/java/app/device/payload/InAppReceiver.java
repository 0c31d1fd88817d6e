/*
 * Shows in-app notifications on the held activity's UI thread. A broadcast carrying a parcelable
 * message is shown directly. One carrying only a message ID first loads the message through a
 * request on the engine's executor, then shows it from the success callback. InAppDisplayTask does
 * the showing and is passed to ShowCallback and DisplayClickListener, which keep it as their task.
 * Nothing happens while MessageCache.enabled is false or once the activity has been released.
 */
package app.device.payload;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import java.lang.ref.WeakReference;

public class InAppReceiver extends BroadcastReceiver {

    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    public InAppReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MessageCache.enabled) return;

        final Message m = intent.getParcelableExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE");
        final String messageID = intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID");
        // The parcelable message wins when both extras are present; with neither, the broadcast is
        // ignored.
        if (m != null) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new InAppDisplayTask(m, activityRef));
            }
        } else if (messageID != null) {
            Core.MessageRequest req = new Core.MessageRequest(messageID, new Core.Callback2() {
                @Override
                public void onSuccess(int code, @NonNull Object obj) {
                    Message m = (Message) obj;
                    // The activity is looked up again here because the callback runs only after
                    // the request completes, by which time it may be gone.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new InAppDisplayTask(m, activityRef));
                    }
                }

                @Override
                public void onError(int code, @NonNull Error error) {
                    SailthruEngine.getLogger().w("SailthruMobile",
                            "Failed to load Message for In-App Notification: " + code + ", " + error.getLocalizedMessage());
                }
            });

            SailthruEngine.getInstance().getExecutor().submit(req);
        }
    }

    public static class InAppDisplayTask implements Runnable {
        @NonNull public final Message message;
        @NonNull public final WeakReference<Activity> activityRef;

        public InAppDisplayTask(@NonNull Message message, @NonNull WeakReference<Activity> activityRef) {
            super();

            this.message = message;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            final Activity activity = activityRef.get();
            // Runs on the UI thread via runOnUiThread; a released activity makes it a no-op.
            if (activity != null) {
                MessageStream.OnInAppNotificationDisplayListener displayListener = MessageCache.displayListener;
                // With no listener registered every message is presented; otherwise the listener
                // can veto it.
                boolean includeInApp = displayListener != null ? displayListener.shouldPresentInAppNotification(message) : true;

                if (includeInApp) {
                    final Context context = activity.getApplicationContext();
                    final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        // Clears all of this app's posted notifications before the in-app one is
                        // shown.
                        manager.cancelAll();
                    }

                    NotificationBuilder.NotificationBuilderConfig cfg = new NotificationBuilder.NotificationBuilderConfig(activity);
                    cfg.title = message.getTitle();
                    cfg.text = message.getText();
                    cfg.imageUrl = message.getImageURL();
                    cfg.callback = new ShowCallback(this);
                    // The click listener holds the application context rather than the activity.
                    cfg.clickListener = new DisplayClickListener(this, context);

                    NotificationBuilder builder = new NotificationBuilder(cfg);
                    builder.show();
                }
            }
        }
    }
}
