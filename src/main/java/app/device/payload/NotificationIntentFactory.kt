/*
 * Builds the intents opened when a push notification is tapped. createPendingIntent returns the
 * first target that applies: a deep link, the config's content intent builder, a raw content
 * intent, the launcher activity when the message id is missing, or else the message screen. A
 * PendingIntentFactory holding this object and the engine's notification config makes the
 * PendingIntent objects.
 */
package app.device.payload

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.model.Message

open class NotificationIntentFactory {
    /**
     * Creates a [PendingIntent] for the provided message from the Sailthru Mobile service.
     *
     * @param context  A valid Context.
     * @param bundle A message to display in the push notification.
     * @return A PendingIntent for the notification, or null if none could be built.
     */
    open fun createPendingIntent(context: Context, bundle: Bundle): PendingIntent? {
        // notificationConfig!! throws when the engine has no notification config, so that config
        // must be set before this runs.
        val pendingIntentFactory = PendingIntentFactory(context, this, SailthruEngine.getInstance().notificationConfig!!)
        val notificationBundle = NotificationBundle(bundle)
        val messageId = bundle.getString("com.sailthru.mobile.sdk.MESSAGE_ID")

        var builtContentIntent: PendingIntent? = null
        val deepLink: String? = notificationBundle.deepLink

        // This branch is taken only when the bundle is flagged as a deep-link notification and has
        // a link. Its result is returned even if null.
        if (notificationBundle.isDeepLinkNotification && deepLink != null) {
            return pendingIntentFactory.buildDeepLinkIntent(deepLink, notificationBundle.bundle)
        } else if (pendingIntentFactory.notificationConfig.contentIntentBuilder
                ?.build(pendingIntentFactory.context, bundle).also {
                builtContentIntent = it } != null) {
            // also keeps the builder's result in builtContentIntent. A missing builder or a null
            // result falls through to the next branch.
            return builtContentIntent
        } else if (pendingIntentFactory.notificationConfig.rawContentIntent != null) {
            val contentIntent = pendingIntentFactory.notificationConfig.rawContentIntent
            if (!TextUtils.isEmpty(messageId)) {
                bundle.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
            }
            return if (contentIntent != null) pendingIntentFactory.buildPendingIntentFor(pendingIntentFactory.context,
                contentIntent,
                bundle)  else null
        } else if (messageId.isNullOrEmpty() || "null" == messageId) {
            // The literal string "null" counts as a missing id, so the launcher activity opens
            // instead. Without a launcher intent the method returns null.
            val launchIntent = pendingIntentFactory.launcherIntents.getLaunchIntent(pendingIntentFactory.context)
            if (launchIntent != null) {
                launchIntent.putExtras(bundle)
                return pendingIntentFactory.buildPendingIntentFor(pendingIntentFactory.context, launchIntent, bundle)
            }
        } else {
            bundle.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
            // messageId!! cannot throw here, because null and empty ids took the branch above.
            val messageIntent = MessageActivity.intentForMessage(pendingIntentFactory.context, bundle, messageId!!)
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return pendingIntentFactory.buildStackedPendingIntent(pendingIntentFactory.context,
                messageIntent,
                pendingIntentFactory.newRequestCode(),
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        return null
    }

    open fun createIntent(context: Context, bundle: Bundle, action: String, messageId: String?, message: Message?): Intent {
        val intent = Intent()
        intent.setAction(action)
        intent.setPackage(context.getPackageName())
        // The id is stored even when null. When a message is given, the intent's id extra is then
        // replaced by the message's own id.
        bundle.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
        intent.putExtras(bundle)

        if (message != null) {
            intent.putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", message)
            intent.putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", message.getMessageID())
        }

        return intent
    }

    open fun getLaunchIntent(context: Context): Intent? {
        var launchIntent: Intent? = null
        try {
            val packageManager = context.getPackageManager()
            // A NameNotFoundException here is logged and leaves the result null.
            val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)

            launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName)
            if (launchIntent != null) {
                // The flags start the activity in a new task if needed and bring an existing
                // instance to the front, clearing activities above it.
                launchIntent.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
            SailthruEngine.getInstance().logger.e("SailthruMobile",
                "Unable to get launch intent from Package Info"
            )
        }

        return launchIntent
    }
}
