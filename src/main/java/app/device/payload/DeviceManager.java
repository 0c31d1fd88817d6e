package app.device.payload;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
Handles a device and its associated operations on the API.
This is mostly defined by the existence of a current device id.
*/
public class DeviceManager extends ContextHolder {
    /**
     * Device ID lookups are keyed by the current SDK key, so a new key sees no device ID
     * until one is stored for it.
     */
    public String token;
    public String cachedValue;

    public Map<String, ValueContainer<?>> customAttributes = new HashMap<>();

    /**
     * Returns null until a device ID exists, so callers must not build a request without one.
     */
    @Nullable
    public String messagesPath(String messageId) {
        if (hasDeviceId()) {
            // The API version segment is fixed at 7, e.g. /v7/devices/abc/messages/m1.json.
            return String.format("/v%s/devices/%s/messages/%s.json", "7", getDeviceId(), messageId);
        } else {
            return null;
        }
    }

    @Nullable
    public String devicePath() {
        if (hasDeviceId()) {
            return String.format("/v%s/devices/%s.json", "7", getDeviceId());
        } else {
            return null;
        }
    }

    @Nullable
    public String varsPath() {
        if (hasDeviceId()) {
            return String.format("/v%s/devices/%s/vars", "7", getDeviceId());
        } else {
            return null;
        }
    }

    /** Opt-out flag. Defaults to the inverse of the engine's enabled state. */
    @NonNull
    public Boolean optedOut = !SailthruEngine.getInstance().enabled;

    /**
     * Nothing is stored while the SDK key is empty, so an ID set before a key exists is lost.
     */
    public void setDeviceId(String id) {
        if (!TextUtils.isEmpty(SailthruEngine.getInstance().sdkKey)) {
            getPrefs().edit().putString("CARNIVAL_KEY_DEVICE_ID"
                    + SailthruEngine.getInstance().sdkKey, id).apply();
        }
    }

    @Nullable
    public String getDeviceId() {
        String oldReadId = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("CARNIVAL_KEY_DEVICE_ID" + SailthruEngine.getInstance().sdkKey, null);
        // If the oldReadId is not empty then migrate to new usage of shared preferences.
        if (!TextUtils.isEmpty(oldReadId)) {
            setDeviceId(oldReadId);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .remove("CARNIVAL_KEY_DEVICE_ID" + SailthruEngine.getInstance().sdkKey).apply();
        }
        return getPrefs().getString("CARNIVAL_KEY_DEVICE_ID" + SailthruEngine.getInstance().sdkKey, null);
    }

    /**
     * @return <code>0</code> if notifications are disabled,
     * <code>2</code> if every notification channel is at minimum importance or below,
     * <code>1</code> else
     */
    public int notificationStatus() {
        Context context = getContext();
        // Stays 1 when no context exists, before API 26, or when no channels are defined.
        int status = 1;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = manager != null ? manager.getNotificationChannels() : null;
                if (channels != null && channels.size() > 0) {
                    // Both flags start true and are cleared by any channel above the level, so
                    // they mean every channel is off, or every channel is at minimum or lower.
                    boolean allDisabled = true;
                    boolean allMuted = true;
                    for (NotificationChannel channel : channels) {
                        if (channel.getImportance() > NotificationManager.IMPORTANCE_NONE) {
                            allDisabled = false;
                        }
                        if (channel.getImportance() > NotificationManager.IMPORTANCE_MIN) {
                            allMuted = false;
                        }
                    }
                    if (allDisabled) {
                        return 0;
                    } else if (allMuted) {
                        status = 2;
                    }
                }
            }

            // Check notifications enabled
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return 0;
            }
        }
        return status;
    }

    @Nullable
    public String getToken() {
        return getPrefs().getString("CARNIVAL_KEY_TOKEN", null);
    }

    public boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static DeviceManager instance;
}
