package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own pending intents: the share chooser's result and the taps on transition
 * reminder notifications.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.v(intent);
        // Any other action is ignored. Comparing from the constant's side lets a null action fall
        // through.
        if (ShareHelper.ACTION_SHARE.equals(intent.getAction())) {
            ShareHelper.onShareCompleted(context, intent);
        } else if (TransitionHelper.PUSH_NOTIFICATION_TRANSITION_ACTION.equals(intent.getAction())) {
            TransitionHelper.getInstance(context).pushNotificationAction(intent);
        }
    }
}
