/*
 * Registers eleven built-in notification categories on a NotificationConfig. Each category has an
 * st_cat_ identifier and one or two actions, all with the same icon and FLAG_UPDATE_CURRENT. In
 * the two-action categories, a positive action with no intent is paired with a negative action
 * that uses the shared dismissIntent. SailthruEngine calls registerCategories when its
 * notificationConfig is first read, on the config it has just created.
 */
package app.device.payload

import android.app.PendingIntent
import android.content.Intent
import com.sailthru.mobile.R
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.NotificationConfig

/**
 * Handles registering the default notification categories used for action buttons.
 */
class NotificationCategoryRegistry {
    // Intent attached to the negative actions ("No", "Decline").
    val dismissIntent = Intent()
    /**
     * Each call creates new NotificationCategory objects and adds them in the same fixed order.
     */
    fun registerCategories(notificationConfig: NotificationConfig) {
        // "Yes" gets no intent, while "No" gets dismissIntent, an empty Intent with no component
        // or action set here.
        notificationConfig.addCategory(NotificationCategory("st_cat_yes_no").addAction(
            R.drawable.st_bg_notification, "Yes", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ).addAction(
            R.drawable.st_bg_notification, "No",
            dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT
        ))
        // Uses the same dismissIntent instance as "No" above, so any change made to that Intent
        // affects both negative actions.
        notificationConfig.addCategory(NotificationCategory("st_cat_accept_decline").addAction(
            R.drawable.st_bg_notification, "Accept", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ).addAction(
            R.drawable.st_bg_notification, "Decline",
            dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT
        ))
        // This and every later category has a single positive action with a null intent.
        notificationConfig.addCategory(NotificationCategory("st_cat_learn_more").addAction(
            R.drawable.st_bg_notification, "Learn More", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_next_step").addAction(
            R.drawable.st_bg_notification, "Next Step", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_view").addAction(
            R.drawable.st_bg_notification, "View", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_shop_now").addAction(
            R.drawable.st_bg_notification, "Shop Now", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_add").addAction(
            R.drawable.st_bg_notification, "Add", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_watch").addAction(
            R.drawable.st_bg_notification, "Watch", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_subscribe").addAction(
            R.drawable.st_bg_notification, "Subscribe", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_share").addAction(
            R.drawable.st_bg_notification, "Share", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
        notificationConfig.addCategory(NotificationCategory("st_cat_continue").addAction(
            R.drawable.st_bg_notification, "Continue", null,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))
    }
}
