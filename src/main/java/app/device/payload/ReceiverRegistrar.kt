/*
 * Ties two engine-owned receivers to the visible activity through LocalBroadcastManager. Each
 * started activity becomes the receivers' weak activity reference, and the receivers are
 * re-registered for the in-app message and display-stream actions. At session end both are
 * unregistered.
 */
package app.device.payload

import android.app.Activity
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference

internal class ReceiverRegistrar : SessionTracker.SessionListener {
    override fun onSessionEnd() {
        // The try ignores any IllegalArgumentException from these calls. Because one try covers
        // both, a throw from the first skips the second.
        try {
            val context = SailthruEngine.getInstance().appContext
            val inAppReceiver = SailthruEngine.getInstance().inAppReceiver
            val streamReceiver: InAppClickReceiver? = SailthruEngine.getInstance().inAppClickReceiver

            if (null != context) {
                val manager = LocalBroadcastManager.getInstance(context)
                if (null != inAppReceiver) {
                    manager.unregisterReceiver(inAppReceiver)
                }
                if (null != streamReceiver) {
                    manager.unregisterReceiver(streamReceiver)
                }
            }
        } catch (ignored: IllegalArgumentException) {
        }
    }

    /**
     * Only receivers that already exist on the engine are touched, and nothing happens when the
     * app context is null.
     */
    override fun onActivityStarted(activity: Activity) {
        val context = SailthruEngine.getInstance().appContext
        val inAppReceiver = SailthruEngine.getInstance().inAppReceiver
        val streamReceiver = SailthruEngine.getInstance().inAppClickReceiver

        if (null != context) {
            val manager = LocalBroadcastManager.getInstance(context)
            if (null != inAppReceiver) {
                // The WeakReference lets a finished activity be collected while the receiver stays
                // registered.
                inAppReceiver.activityRef = WeakReference(activity)
                // Any earlier registration is removed first, so each receiver stays registered
                // once; the unregister at session end balances it.
                manager.unregisterReceiver(inAppReceiver)
                manager.registerReceiver(
                    inAppReceiver, IntentFilter("com.sailthru.mobile.sdk.MessageIntent")
                )
            }
            if (streamReceiver != null) {
                streamReceiver.activityRef = WeakReference(activity)
                manager.unregisterReceiver(streamReceiver)
                manager.registerReceiver(
                    streamReceiver, IntentFilter("com.sailthru.mobile.sdk.DISPLAY_STREAM")
                )
            }
        }
    }
}
