/*
 * Tracks the app's foreground activity and notification taps, records events and triggers in-app
 * message fetches. Activity lifecycle callbacks keep a weak reference to the current activity and
 * forward activity starts and session ends to the SessionListener. Each start also submits an
 * in-app message request whose result is broadcast locally. Tapped notifications store a
 * notification id and action key. Recorded events go to the event store, with a delayed flush
 * scheduled on the executor.
 */
package app.device.payload

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.SessionObserver
import com.sailthru.mobile.sdk.enums.NotificationActionState
import com.sailthru.mobile.sdk.interfaces.NotificationActionTappedListener
import com.sailthru.mobile.sdk.interfaces.NotificationTappedListener
import com.sailthru.mobile.sdk.model.Message
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SessionTracker(context: Context, var executor: Scheduler?) :
    Application.ActivityLifecycleCallbacks, NotificationTappedListener, NotificationActionTappedListener {
    var currentActivity: WeakReference<Activity>? = null
    var sessionListener: SessionListener? = null
    var eventStore: EventStore
    @JvmField
    var notificationId: String? = null
    var actionKey: String? = null
    var sessionId: String? = null
    var sessionDate: Date? = null
    /**
     * Pending flush of stored events. A new one is scheduled only when none is pending, so events
     * added within its 10 second delay share one flush.
     */
    var flushFuture: ScheduledFuture<*>? = null

    init {
        eventStore = PrefsEventStore(context)
        SessionObserver.b.a(this)
    }

    /**
     * Returns the last tapped notification id.
     */
    fun lastTappedNotificationId(): String?  {
        return notificationId
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    /**
     * A pause ends the session only for the tracked activity. Pausing any other activity changes
     * nothing.
     */
    override fun onActivityPaused(activity: Activity) {
        if (currentActivity != null) {
            if (currentActivity?.get() === activity) {
                sessionListener?.onSessionEnd()
                currentActivity = null
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (currentActivity == null || activity !== currentActivity?.get()) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        if (currentActivity == null || activity !== currentActivity?.get()) {
            currentActivity = WeakReference(activity)
        }
        sessionListener?.onActivityStarted(activity)
        // The in-app message waiting on the API, for the receiver just registered for this activity.
        refreshMessages(activity)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onNotificationActionTapped(
        context: Context,
        bundle: Bundle,
        title: String,
        category: String,
        actionState: NotificationActionState
    ) {
        // Only foreground actions update the stored tap, and other action states keep the previous
        // id and key. For example, category "reply" and title "Send" give "reply&Send".
        if (actionState == NotificationActionState.ACTION_STATE_FOREGROUND) {
            notificationId = NotificationBundle(bundle).notificationId
            actionKey = String.format("%s&%s", category, title)
        }
    }

    override fun onNotificationTapped(context: Context, bundle: Bundle) {
        val notificationBundle = NotificationBundle(bundle)
        notificationId = notificationBundle.notificationId
        val category = notificationBundle.category
        // Without a category the key is just "notification_tapped"; with one it becomes
        // "category&notification_tapped".
        actionKey =
            if (category != null) String.format("%s&%s", category, "notification_tapped") else "notification_tapped"
    }

    fun recordEvent(event: Event) {
        // Session events without a hash get the current sessionId, which may itself be null.
        if (event is SessionEvent && event.sessionHash == null) event.sessionHash =
            sessionId
        eventStore.addEvent(event)
        if (flushFuture == null || flushFuture!!.isDone) {
            // With a null executor nothing is scheduled and flushFuture stays null, so each later
            // event tries again.
            flushFuture = executor?.schedule(Core.SessionEventsRequest(eventStore), 10L, TimeUnit.SECONDS)
        }
    }

    fun refreshMessages(context: Context?) {
        if (context == null) {
            return
        }

        // Nothing is fetched while MessageCache is disabled.
        if (MessageCache.enabled) {
            val request =
                Core.InAppMessagesRequest(MessageBroadcaster(context))
            executor?.submit(request)
        }
    }

    interface SessionListener {
        fun onSessionEnd()

        fun onActivityStarted(activity: Activity)
    }

    /**
     * Callback for the in-app request. A non-null message is broadcast on the action the in-app
     * receiver is registered for, carrying its id and the message itself. Errors and null results
     * are ignored.
     */
    internal class MessageBroadcaster(private val context: Context) : Core.Callback2<Message?> {
        override fun onError(errorCode: Int, error: Error) {}

        override fun onSuccess(code: Int, message: Message?) {
            if (message != null) {
                val intent = Intent("com.sailthru.mobile.sdk.MessageIntent")
                intent.putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", message.messageID)
                intent.putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", message)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            }
        }
    }
}
