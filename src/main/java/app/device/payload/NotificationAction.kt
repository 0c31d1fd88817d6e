package app.device.payload

import android.app.PendingIntent
import com.sailthru.mobile.sdk.NotificationCategory

// Pairs a notification category's action wrapper with an optional PendingIntent.
open class NotificationAction(val actionWrapper: NotificationCategory.a_2, open val pendingIntent: PendingIntent?) {
    /**
     * Defaults to the runtime class's simple name, so subclasses report their own name.
     */
    open val typeName: String
        get() = this.javaClass.getSimpleName()
}
