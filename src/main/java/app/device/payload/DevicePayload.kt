/*
 * Converts between Device state and the JSON "device" object exchanged with the server. The
 * companion's fillDevice reads a response: it replaces the device's custom attributes through
 * parseCustomAttributes and writes the user id, email and token into the device's shared
 * preferences. An instance builds an outgoing payload: putDeviceInfo sets fixed platform fields,
 * then chains put helpers that each write into the shared payload and return this. toJson then
 * wraps the result under a "device" key. Date attributes travel as whole seconds and are held in
 * memory as milliseconds.
 */
package app.device.payload

import android.content.pm.PackageManager
import android.os.Build
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
class DevicePayload(internal var device: Device) {

    companion object {
        /**
         * Types accepted for custom attributes. An entry with any other type is stored under its
         * key with a null container rather than being skipped.
         */
        private val ATTRIBUTE_TYPES = arrayOf("string", "integer", "float", "boolean", "date")

        @JvmStatic
        fun fillDevice(
                device: Device, jsonObject: JSONObject): Device {
            // A JSONException from a missing "device" object or "id" ends parsing early. Custom
            // attributes are parsed before the id, so they may already be replaced, and the device
            // is still returned.
            try {
                val deviceJson = jsonObject.getJSONObject("device")
                val customAttributes = deviceJson.optJSONObject("custom")
                parseCustomAttributes(device, customAttributes)

                device.deviceId = deviceJson.getString("id")
                // getStringOrNull yields null for an absent or JSON-null key, and putting null
                // into SharedPreferences removes the stored value.
                device.getPrefs().edit().putString("com.carnival.sdk.PREFS_KEY_USER_ID", getStringOrNull("user_id", deviceJson)).apply()
                device.getPrefs().edit().putString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", getStringOrNull("user_email", deviceJson)).apply()
                // Unlike the user id and email, the token is only touched when the key is present,
                // so a response without it keeps the stored token.
                if (deviceJson.has("token")) {
                    device.getPrefs().edit().putString("CARNIVAL_KEY_TOKEN", getStringOrNull("token", deviceJson)).apply()
                }
                // optBoolean and optString fall back to false and an empty string when the key is
                // missing.
                device.isGeoIpTrackingDisabled = deviceJson.optBoolean("disabled_geoip_tracking")
                device.wrapperName = deviceJson.optString("wrapper_name")
                device.wrapperVersion = deviceJson.optString("wrapper_version")
            } catch (e: JSONException) {
                SailthruEngine.getInstance().logger.e("SailthruMobile", "Failed to build device from JSON: $e")
            }

            return device
        }

        /**
         * Swaps in a fresh map, then sets the value of every container from the old map to null,
         * so anything still holding an old container sees it cleared. A null jsonObject leaves the
         * device with an empty map. Each key is parsed on its own, so a failing entry is logged
         * and skipped while the rest still load.
         */
        fun parseCustomAttributes(device: Device, jsonObject: JSONObject?) {
            val oldValues = device.attributes
            device.attributes = HashMap<String, ValueContainer<*>>()
            for (v in oldValues.values) {
                v?.value = null
            }

            if (jsonObject == null) return

            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    val attributeObject = jsonObject.getJSONObject(key)
                    val type = attributeObject.getString("type")
                    val value = attributeObject.get("value")
                    // Unknown type gives null; "date" goes to parseDateAttribute; a JSON null
                    // value gives an empty CustomAttribute; an array is copied into a list inside
                    // a TypedValue; anything else keeps its raw JSON value. For example,
                    // {"type":"integer","value":[1,2]} becomes TypedValue([1, 2], "integer").
                    val attribute = if (type !in ATTRIBUTE_TYPES) {
                        null
                    } else if (type == "date") {
                        parseDateAttribute(attributeObject, value)
                    } else if (attributeObject.isNull("value")) {
                        CustomAttribute<Any?>(null, type)
                    } else if (value is JSONArray) {
                        val list = ArrayList<Any?>()
                        for (i in 0 until value.length()) {
                            list.add(value.get(i))
                        }
                        TypedValue(list, type)
                    } else {
                        CustomAttribute(value, type)
                    }
                    // Each insertion is made while holding the device's monitor.
                    synchronized(device) {
                        device.attributes[key] = attribute
                    }
                } catch (e: Exception) {
                    SailthruEngine.getInstance().logger.e("SailthruMobile",
                            "Failed to load custom device attribute $key: ${e.localizedMessage}")
                }
            }
        }

        /**
         * isNull is true both for a missing key and for JSON null, so either case returns null
         * instead of throwing.
         */
        fun getStringOrNull(key: String, json: JSONObject): String? {
            return if (json.isNull(key)) null else json.getString(key)
        }

        /**
         * Server dates are seconds and each is multiplied by 1000 for Date, so 60 becomes
         * Date(60000). A null value gives an empty DateAttribute and an array gives a TypedValue
         * list of dates. A non-numeric element makes getLong throw, and the caller logs and skips
         * that attribute.
         */
        fun parseDateAttribute(
                attributeObject: JSONObject, value: Any?): ValueContainer<*> {
            return if (attributeObject.isNull("value")) {
                DateAttribute(null)
            }
            else if (value is JSONArray) {
                val list = ArrayList<Date>()
                for (i in 0 until value.length()) {
                    val dateValue = value.getLong(i)
                    list.add(Date(dateValue * 1000))
                }

                TypedValue(list, "date")
            }
            else {
                val dateValue = attributeObject.getLong("value")
                DateAttribute(Date(dateValue * 1000))
            }
        }
    }

    /**
     * Accumulates outgoing fields. Every put method writes into this one object, so later calls on
     * the same instance add keys or overwrite earlier ones.
     */
    private var payload: JSONObject = JSONObject()

    /**
     * Writes fixed platform and app fields, then the user, token, wrapper, notification and
     * attribute fields. app_version falls back to an empty string if the package lookup fails.
     */
    @Suppress("unused")
    fun putDeviceInfo(): DevicePayload {
        val context = ContextHolder.getContext()

        payload
            .put("locale", Locale.getDefault().toString())
            .put("time_zone", TimeZone.getDefault().id)
            .put("hardware_name", Build.MODEL)
            .put("hardware_version", Build.HARDWARE)
            .put("os_name", "Android")
            .put("os_version", Build.VERSION.RELEASE)
            .put("sdk_version", "14.1.0")
            .put("platform", "Android")
            .put("push_platform", "gcm-android")
            .put("badge", 0)
            .put("app_version",
                try {
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    ""
                })
            .put("api_version", "7")

        // Each helper returns this, so the chain keeps writing into the same payload.
        // putAttributes runs last and only adds "custom" when the device has attributes.
        return putUserId()
            .putUserEmail()
            .putToken()
            .putGeoIpTrackingDisabled()
            .putWrapperInfo()
            .putNotificationsAllowed()
            .putAttributes()
    }

    fun putNotificationsAllowed(): DevicePayload {
        payload.put("notifications_allowed", device.notificationStatus())
        return this
    }

    fun putAttributes(): DevicePayload {
        val customAttributes = device.attributes
        return putCustomAttributes(customAttributes)
    }

    private fun putGeoIpTrackingDisabled(): DevicePayload {
        payload.put("disabled_geoip_tracking", device.isGeoIpTrackingDisabled)
        return this
    }

    private fun putToken(): DevicePayload {
        // JSONObject.put removes the key when given null, so a null device token leaves "token"
        // out instead of sending JSON null.
        payload.put("token", device.deviceToken)
        return this
    }

    private fun putWrapperInfo(): DevicePayload {
        return this
            .putOptString("wrapper_name", device.wrapperName)
            .putOptString("wrapper_version", device.wrapperVersion)
    }

    fun putUserId(): DevicePayload {
        val userId = device.getPrefs().getString("com.carnival.sdk.PREFS_KEY_USER_ID", null)
        // An explicit JSONObject.NULL sends user_id as JSON null when nothing is stored, whereas a
        // plain null would drop the key.
        payload.put("user_id", userId ?: JSONObject.NULL)
        return this
    }

    fun putUserEmail(): DevicePayload {
        val email = device.getPrefs().getString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", null)
        payload.put("user_email", email ?: JSONObject.NULL)
        return this
    }

    private fun putOptString(key: String, value: String?): DevicePayload {
        // putOpt ignores null values, so missing wrapper fields are omitted, while an empty string
        // is still sent.
        payload.putOpt(key, value)
        return this
    }

    /**
     * Merges into an existing "custom" object if the payload already has one, so repeated calls
     * add keys rather than replace the set. An empty map returns without writing "custom", and a
     * null container is written as JSON null.
     */
    fun putCustomAttributes(attributes: Map<String, ValueContainer<*>?>): DevicePayload {
        if (attributes.isEmpty()) return this

        val deviceAttributes = if (payload.has("custom")) payload.getJSONObject("custom") else JSONObject()

        for (key in attributes.keys) {
            val value: ValueContainer<*>? = attributes[key]
            if (key != null) {
                deviceAttributes.put(key, value?.toJson() ?: JSONObject.NULL)
            }
        }

        payload.put("custom", deviceAttributes)
        return this
    }

    /**
     * Wraps the payload as {"device": payload}, the same shape fillDevice reads.
     */
    @Suppress("unused")
    fun toJson(): JSONObject {
        val devicePayload = JSONObject()
        devicePayload.put("device", payload)
        return devicePayload
    }

}
