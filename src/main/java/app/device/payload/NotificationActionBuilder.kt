/*
 * Builds the PendingIntent for one notification action from the intent its wrapper holds. At
 * construction, buildPendingIntent adds the notification bundle's extras and any remote input
 * results to that intent. It then loads the intent's component class and picks a service, activity
 * or broadcast PendingIntent to match. An intent with no component or an unloadable class leaves
 * pendingIntent null.
 */
package app.device.payload

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationCategory

/**
 * Handles the PendingIntent building for populating the actions in the built notification.
 */
internal class NotificationActionBuilder(
    private val wrapper: NotificationCategory.a_2,
    private val context: Context,
    val bundle: NotificationBundle
) :
    NotificationAction(wrapper, null) {

    override val typeName: String
        get() = NotificationActionBuilder::class.java.simpleName

    override var pendingIntent: PendingIntent? = null

    /**
     * This block runs after the pendingIntent initializer above; if it came first, that
     * initializer would reset the built value to null.
     */
    init {
        val intent = wrapper.a
        if (null != intent) {
            this.pendingIntent = buildPendingIntent(intent)
        }
    }

    /**
     * Checks Service, then Activity, then BroadcastReceiver, and passes the request code and the
     * wrapper's flags through unchanged. Any other class throws IllegalArgumentException, and
     * buildPendingIntent only catches ClassNotFoundException.
     */
    fun createPendingIntent(targetClass: Class<*>, requestCode: Int, intent: Intent): PendingIntent {
        val pendingIntent: PendingIntent
        if (Service::class.java.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getService(this.context, requestCode, intent, wrapper.f)
        } else if (Activity::class.java.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getActivity(this.context, requestCode, intent, wrapper.f)
        } else if (BroadcastReceiver::class.java.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getBroadcast(this.context, requestCode, intent, wrapper.f)
        } else {
            throw IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class")
        }
        return pendingIntent
    }

    /**
     * Changes the given intent in place before wrapping it. Only an explicit intent whose
     * component class can be loaded yields a PendingIntent; every other path returns null.
     */
    protected fun buildPendingIntent(intent: Intent): PendingIntent? {
        intent.putExtras(bundle.getBundle())
        val remoteInput = wrapper.d
        if (remoteInput != null) {
            val responseBundle = bundle.getRemoteInputBundle()
            if (responseBundle != null) {
                // Stores the response bundle as results for this remote input on the intent, so
                // the receiver can read them with RemoteInput.getResultsFromIntent.
                RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, responseBundle)
            }
        }
        val component = intent.getComponent()
        if (component != null) {
            val intentClassName = component.className
            if (intentClassName != null) {
                try {
                    // The loaded class only decides which PendingIntent kind to build; a class
                    // missing from the classpath is logged and gives null.
                    val clazz = Class.forName(intentClassName)
                    return createPendingIntent(clazz, bundle.generateAndroidNotificationID(), intent)
                } catch (e: ClassNotFoundException) {
                    SailthruEngine.getInstance().logger.e(
                        NotificationActionBuilder::class.java.simpleName,
                        "Cannot build PendingIntent for Action \"" + this.wrapper.b
                                + "\" in category \"" + this.wrapper.c + "\":\n" + e.message
                    )
                    return null
                }
            }
        }
        return null
    }

}
