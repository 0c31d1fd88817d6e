/*
 * Forwards each debug, warning and error line, with its tag unchanged, to the matching
 * android.util.Log level.
 */
package app.device.payload

import android.util.Log
import com.sailthru.mobile.sdk.interfaces.Logger

/**
 * Writes the SDK's log lines to logcat.
 */
internal class DefaultLogger : Logger {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
