package app.device.payload

import android.app.Activity
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference

internal class ReceiverRegistrar : SessionTracker.SessionListener {
    override fun onSessionEnd() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is ignored so ending a session never fails.
        try {
            val context = SailthruEngine.getInstance().appContext
            val storage = SailthruEngine.getInstance().storage
            // Both receivers are unregistered on session end and registered again on the next
            // activity start.
            val streamReceiver: InAppClickReceiver? = SailthruEngine.getInstance().client

            if (null != context) {
                val manager = LocalBroadcastManager.getInstance(context)
                if (null != storage) {
                    manager.unregisterReceiver(storage)
                }
                if (null != streamReceiver) {
                    manager.unregisterReceiver(streamReceiver)
                }
            }
        } catch (ignored: IllegalArgumentException) {
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val context = SailthruEngine.getInstance().appContext
        val storage = SailthruEngine.getInstance().storage
        val streamReceiver = SailthruEngine.getInstance().client

        if (null != context) {
            val manager = LocalBroadcastManager.getInstance(context)
            if (null != storage) {
                // Each receiver gets a weak reference to the started activity, so it does not keep
                // that activity alive.
                storage.activityRef = WeakReference(activity)
                // Any earlier registration is removed first, so each receiver stays registered
                // once; the unregister at session end balances it.
                manager.unregisterReceiver(storage)
                manager.registerReceiver(
                    storage, IntentFilter("com.sailthru.mobile.sdk.MessageIntent")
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
