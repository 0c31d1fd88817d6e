/*
 * Device callback that ignores the device and saves the given notification settings integer to
 * shared preferences. apply() writes in the background.
 */
package app.device.payload

import android.content.SharedPreferences

internal class SetNotificationSettings(
        private val preferences: SharedPreferences,
        private val notificationSettings: Int) :
        (Device) -> Unit {

    override fun invoke(t: Device) {
        preferences
            .edit()
            .putInt(
                "com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS",
                notificationSettings)
            .apply()
    }
}
