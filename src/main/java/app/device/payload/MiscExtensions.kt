/*
 * Top-level helpers exposed to Java as IntentHelper. One returns a notification config's raw
 * content intent; the other wraps any Throwable in a Failure, passing an HttpError through
 * unchanged.
 */
@file:JvmName("IntentHelper")

package app.device.payload

import android.content.Intent
import app.net.http.Failure
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.NotificationConfig

fun NotificationConfig.getRawContentIntent(): Intent? {
    return this.rawContentIntent
}

internal fun <R> Throwable.toErrorResult(): Failure<R, HttpError> {
    return Failure(if (this is HttpError) {
        this
    } else {
        HttpError(this)
    })
}
