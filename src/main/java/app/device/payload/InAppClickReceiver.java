/*
 * Handles a tap on an in-app notification while a live activity is held through a weak reference.
 * It records a session event for the tapped message through the engine. It then builds the
 * follow-up intent either from the configured raw content intent or as a message-view intent. It
 * starts that intent as a service, activity or broadcast, depending on the component class the
 * intent names. The activity reference must be set before broadcasts arrive, or every broadcast is
 * ignored.
 */
package app.device.payload;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sailthru.mobile.sdk.MessageActivity;
import com.sailthru.mobile.sdk.model.Message;

import java.lang.ref.WeakReference;

public class InAppClickReceiver extends BroadcastReceiver {
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        Message m = intent.getParcelableExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE");
        if (m != null) {
            // Dispatch the In-App event
            SessionEvent ev = new SessionEvent("2003", null);
            ev.messageId = m.getMessageID();

            SailthruEngine.getInstance().dispatchEvent(ev);

            Bundle extras = intent.getExtras();
            Intent intentToAction;
            // Prefer the raw content intent from the notification config, else open the message.
            Intent raw = IntentHelper.getRawContentIntent(SailthruEngine.getInstance().getNotificationConfig());
            if (raw != null) {
                // Copied, so the configured intent is not changed when the tap's extras are added.
                intentToAction = new Intent(raw);
                intentToAction.putExtras(extras);
            } else {
                intentToAction = MessageActivity.intentForMessage(activity, extras, m);
                intentToAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            Class<?> cls = null;
            // An intent with no explicit component leaves cls null, so nothing is started.
            if (intentToAction.getComponent() != null) {
                String className = intentToAction.getComponent().getClassName();
                try {
                    cls = Class.forName(className);
                } catch (ClassNotFoundException ex) {
                    // A class that cannot be loaded is logged and nothing is started.
                    SailthruEngine.getLogger().e("SailthruMobile",
                            "Failed to find class \"" + className
                                    + "\" while building Intent from In-App Notification interaction.");
                }
            }

            if (cls != null) {
                if (Service.class.isAssignableFrom(cls)) {
                    activity.startService(intentToAction);
                } else if (Activity.class.isAssignableFrom(cls)) {
                    activity.startActivity(intentToAction);
                } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                    activity.sendBroadcast(intentToAction);
                } else {
                    // Reached when the component class is none of the three kinds; the exception
                    // propagates out of onReceive.
                    throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
                }
            }
        }
    }
}
