/*
 * Runs device-scoped HTTP requests as Runnable jobs. Each nested request class implements
 * performRequest, and run() executes it and passes the Outcome to an optional Callback2. Nearly
 * every request first calls getDevice, which returns the cached device or else loads or registers
 * one. Only then does the request build a versioned path from the device ID and send JSON through
 * the shared ApiClient. Responses that describe the device are copied back into it and cached by
 * patchDevice and postDevice. The companion object creates one ApiClient lazily from the SDK key
 * and reuses it for all requests, while each instance carries its own retry-delay state for
 * callers that reschedule it.
 */
package app.device.payload

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.text.TextUtils
import app.net.http.ApiClient
import app.net.http.Failure
import app.net.http.Outcome
import app.net.http.ResponseBodyReader
import app.net.http.ResponseIgnorer
import app.net.http.Success
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.model.AttributeMap
import com.sailthru.mobile.sdk.model.ContentItem
import com.sailthru.mobile.sdk.model.Message
import com.sailthru.mobile.sdk.model.Purchase
import java.io.IOException
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply performRequest. The callback may be null; run() then still performs the
 * request, but its result is dropped.
 */
abstract class Core<T> internal constructor(@JvmField var callback: Callback2<T>?) : Runnable {
    /**
     * Both methods are called directly from run(), so they execute on whichever thread runs the
     * request. The code given to onSuccess is always 200.
     */
    interface Callback2<T> {
        /** Called with the HTTP status code and the parsed result. */
        fun onSuccess(code: Int, result: T)

        /** Called with the status code and the error. */
        fun onError(code: Int, error: Error)
    }

    /**
     * Base of the next retry delay in milliseconds. nextRetryDelay reads it and then grows it, so
     * each read changes the value the next read uses.
     */
    @JvmField
    var retryDelayMs: Int = 500

    /**
     * Set when the request object is built, so the two-minute retry window in nextRetryDelay
     * counts from construction rather than from the first failure.
     */
    @JvmField
    val startNanos = System.nanoTime()

    /**
     * A random delay around the current one (+/- 50%), or -1 once two minutes have passed.
     * The base delay grows by half each time until it reaches 40 s, then stays at one minute.
     */
    val nextRetryDelay: Long
        get() {
            // Elapsed milliseconds since construction. Past 120000, no further delay is given.
            val dt = (System.nanoTime() - startNanos) / 1000000

            if (dt > 120000) {
                return -1
            }

            val random = Math.random()
            val current = retryDelayMs
            val base = current.toDouble()
            val spread = 0.5 * base
            val min = base - spread
            // The span added to min is spread + base - min + 1, which equals base + 1. The result
            // therefore lies between 0.5×base and about 1.5×base; with base 500, that is 250 to
            // 750.
            val delay = (min + random * (spread + base - min + 1)).toInt()

            // From the default, the bases run 500, 750, 1125, 1687 and so on. Once a base of at
            // least 40000 is read, the next base is 60000, and because 60000 is also at least
            // 40000 it stays there.
            retryDelayMs = if (base >= 40000.0) 60000 else (current * 1.5).toInt()

            return delay.toLong()
        }

    abstract fun performRequest(): Outcome<T, HttpError>

    /**
     * Success is reported with code 200 whatever status the server returned. Failures pass the
     * HttpError's own code along with the error.
     */
    override fun run() {
        performRequest()
            .onSuccess { value -> callback?.onSuccess(HttpURLConnection.HTTP_OK, value) }
            .onFailure { error -> callback?.onError(error.code, error) }
    }

    /**
     * Sends the payload, or no body when it is null, to the device's own path. It then copies the
     * response fields into the same Device instance and caches it, so callers get back the object
     * they passed in.
     */
    @JvmOverloads
    fun patchDevice(device: Device, payload: JSONObject? = null): Outcome<Device, HttpError> {
        return client().requestJson("PATCH", device.devicePath(), payload)
            .map { responseJson -> DevicePayload.fillDevice(device, responseJson).cache() }
    }

    /**
     * Registers a device. The format call yields the path /v7/devices.json, and the body carries
     * the device info built by DevicePayload; the response fills in and caches the same device.
     */
    fun postDevice(device: Device): Outcome<Device, HttpError> {
        return client().requestJson(
            "POST",
            String.format("/v%s/devices.json", "7"),
            DevicePayload(device).putDeviceInfo().toJson()
        ).map { responseJson -> DevicePayload.fillDevice(device, responseJson).cache() }
    }

    /**
     * Returns the cached device; otherwise loads or registers it and then
     * requests a fresh push token in the background.
     */
    fun getDevice(): Outcome<Device, HttpError> {
        // A cached device with an ID short-circuits the rest of this method, so no network call
        // and no token refresh happen on that path.
        val cached = Device.fromCache()
        if (cached != null && cached.hasDeviceId()) {
            return Success(cached)
        }

        // The new device is cached before any request is made. If the registration below fails,
        // it stays without an ID and a later call registers again.
        val device = Device().cache()
        // A newly built device that already holds an ID is fetched by GET and parsed into, and any
        // failure goes to DeviceNotFoundHandler for recovery. A device without an ID is registered
        // by POST instead.
        val outcome = if (device.hasDeviceId()) {
            client().getJson(if (device.hasDeviceId()) String.format("/v%s/devices/%s.json", "7", device.deviceId) else null)
                .map(ParseDeviceResponse(device))
                .recoverWith(DeviceNotFoundHandler(this, device))
        } else {
            postDevice(device)
        }
        // Only after a successful load or registration is a Firebase token fetch submitted to the
        // SDK executor. Its RetryCallback is given this request, the device and the token request
        // itself.
        return outcome.onSuccess { successDevice ->
            val tokenRequest = FirebaseTokenRequest()
            tokenRequest.callback = RetryCallback(this, successDevice, tokenRequest)
            sdk().executor!!.submit(tokenRequest)
        }
    }

    /**
     * Stores the wrapper name and version given at construction on the Device object, then sends
     * them in a PATCH to the device.
     */
    @Suppress("UNCHECKED_CAST")
    class WrapperRequest internal constructor(
        private val wrapperName: String,
        private val wrapperVersion: String
    ) : Core<Void?>(null) {
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap { device ->
                device.wrapperName = wrapperName
                device.wrapperVersion = wrapperVersion

                val data = JSONObject().apply {
                    putOpt("wrapper_name", device.wrapperName)
                    putOpt("wrapper_version", device.wrapperVersion)
                }

                patchDevice(device, JSONObject().put("device", data))
            }.map<Void?> { null }
        }
    }

    class LocationRequest internal constructor(
        private val location: Location
    ) : Core<Void?>(null) {
        /**
         * Builds a location body with latitude and longitude as strings, plus a city and country
         * when reverse geocoding yields a result. It then POSTs this body to the device's
         * locations path.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            val content = JSONObject()
            val dataObj = JSONObject()
            var addresses: List<Address> = emptyList()

            // Geocoding is best effort. It runs only when a Geocoder is present and an app context
            // exists, and it asks for at most one address; an IOException leaves the list empty,
            // so the coordinates are still sent.
            try {
                if (Geocoder.isPresent() && sdk().appContext != null) {
                    val geocoder = Geocoder(sdk().appContext!!)
                    addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)!!
                }
            } catch (ignored: IOException) {
            }

            try {
                // The location object is attached before it is filled. This works because content
                // holds the same dataObj instance that the following puts modify.
                content.putOpt("location", dataObj)
                dataObj.put("latitude", location.latitude.toString())
                dataObj.put("longitude", location.longitude.toString())

                if (addresses.isNotEmpty()) {
                    val address = addresses[0]
                    val city = address.locality

                    // When locality is null or empty, the sub-admin area is used as the city.
                    // putOpt omits the key if that is null too.
                    dataObj.putOpt("city", if (TextUtils.isEmpty(city)) address.subAdminArea else city)
                    dataObj.putOpt("country", address.countryName)
                }
            } catch (ignored: JSONException) {
            }

            return getDevice().flatMap {
                client().requestJson(
                    "POST",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/locations.json", "7", it.deviceId) else null,
                    content
                ).map(LocationResponseIgnorer)
            }
        }
    }

    class SetAttributeRequest internal constructor(private val key: String, callback: Callback2<Void?>?) : Core<Void?>(callback) {
        /**
         * Adds an attribute of type "string" with a null value under the key. It then PATCHes a
         * payload whose custom attributes come from a map holding only that key, and the callback
         * gets null on success.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                it.addAttribute(key, CustomAttribute<Any?>(null, "string"))
                var payload = DevicePayload(it)
                if (payload.device.getAttribute(key) != null) {
                    val attribute = payload.device.getAttribute(key)
                    payload = payload.putCustomAttributes(hashMapOf(key to attribute))
                }
                patchDevice(it, payload.toJson()).map(NoOpDeviceCallback).map { null }
            }
        }
    }

    class SetAttributesRequest internal constructor(private val attributes: AttributeMap, callback: Callback2<Device>?) : Core<Device>(callback) {
        override fun performRequest(): Outcome<Device, HttpError> {
            return getDevice().flatMap {
                // 1 merges into the device's attributes, 2 replaces them
                when (attributes.mergeRules) {
                    // Merging adds each entry to the device's attributes and PATCHes the attribute
                    // set built from the device, which also caches the response.
                    1 -> {
                        attributes.attributes.forEach { (key, value) ->
                            it.addAttribute(key, value)
                        }
                        patchDevice(
                            it,
                            DevicePayload(it).putAttributes().toJson()
                        )
                    }
                    // Replacing assigns the map as the device's custom attributes and sends it
                    // with PUT. Any other rule value returns the device unchanged, with no
                    // request.
                    2 -> {
                        it.customAttributes = attributes.attributes
                        val payload = DevicePayload(it).putAttributes().toJson()
                        client().requestJson("PUT", it.devicePath(), payload).map(ParseDeviceResponseCached(it))
                    }
                    else -> Success(it)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    class TrackEventRequest internal constructor(
        private val params: JSONObject,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * POSTs the given params as they are to the device's track path. The response body is
         * ignored, and the callback receives null.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                client().requestJson(
                    "POST",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/track.json", "7", it.deviceId) else null,
                    params
                ).map(NoOpJsonAction).map { null }
            }
        }
    }

    class SessionEventsRequest internal constructor(private val storageManager: EventStore) : Core<Void?>(null) {
        /**
         * Splits the stored events into session and custom arrays and POSTs them under "session".
         * Events of any other type are left out of the body.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            val eventList = storageManager.events
            val content = JSONObject()
            val sessionObj = JSONObject()
            val sessionEvents = JSONArray()
            val customEvents = JSONArray()

            try {
                for (event in eventList) {
                    when (event.type) {
                        EventType.TYPE_SESSION -> {
                            sessionEvents.put(event.toJson())
                        }
                        EventType.TYPE_CUSTOM -> {
                            customEvents.put(event.toJson())
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
                // sessionObj is attached to content before its arrays are added. The later puts
                // still appear because content keeps the same object.
                content.put("session", sessionObj)
                sessionObj.put("events", sessionEvents)
                sessionObj.put("custom_events", customEvents)
            } catch (ignored: JSONException) {
            }

            // If getting the device or the post fails, the whole list read at the start goes back
            // to saveEvents. That includes events of other types that were never in the body.
            return getDevice().flatMap {
                client().requestJson(
                    "POST",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/sessions.json", "7", it.deviceId) else null,
                    content
                ).map(IgnoreJsonResult(this)).map { null }
            }.onFailure { storageManager.saveEvents(eventList) }
        }
    }

    class RecommendationsRequest internal constructor(
        private val sectionID: String,
        handler: Callback2<ArrayList<ContentItem>>
    ) : Core<ArrayList<ContentItem>>(handler) {
        /**
         * GETs recommendations with the section ID as a query parameter. RecommendationsMapper
         * turns the body into content items and can itself produce a failure.
         */
        override fun performRequest(): Outcome<ArrayList<ContentItem>, HttpError> {
            return getDevice().flatMap {
                client().getJson(
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/recommendations.json?section_id=%s", "7", it.deviceId, sectionID) else null
                ).flatMap(RecommendationsMapper)
            }
        }
    }

    class MessageRequest internal constructor(private val messageId: String, callback: Callback2<Message?>?) : Core<Message?>(callback) {
        /**
         * Fetches one message by ID from the path the device builds for it and parses it with
         * ParseUnreadResponse.
         */
        override fun performRequest(): Outcome<Message?, HttpError> {
            return getDevice().flatMap {
                client().getJson(it.messagesPath(messageId)).flatMap(ParseUnreadResponse)
            }
        }
    }

    class InAppMessagesRequest internal constructor(callback: Callback2<Message?>?) : Core<Message?>(callback) {
        /**
         * Fetches the device's in-app message, using the same parser as MessageRequest.
         */
        override fun performRequest(): Outcome<Message?, HttpError> {
            return getDevice().flatMap {
                client().getJson(
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/messages/in_app_message.json", "7", it.deviceId) else null
                ).flatMap(ParseUnreadResponse)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    class MarkReadRequest internal constructor(private val messages: List<Message>, callback: Callback2<Void?>?) : Core<Void?>(callback) {
        /**
         * Sends the IDs of the given messages so they are marked read. An empty list still sends
         * an empty message_ids array.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            val data = JSONObject()

            try {
                val jsonArray = JSONArray()
                // The array is attached before it is filled, which relies on data keeping the same
                // JSONArray instance.
                data.put("message_ids", jsonArray)

                messages.forEach {
                    jsonArray.put(it.messageID)
                }
            } catch (ignored: JSONException) {
            }

            return getDevice().flatMap {
                client().requestJson(
                    "POST",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/messages/mark_as_read.json", "7", it.deviceId) else null,
                    data
                ).map<Void?>(UnreadCountParser)
            }
        }
    }

    class UnreadCountRequest internal constructor(callback: Callback2<Int?>?) : Core<Int?>(callback) {
        /**
         * GETs the unread count and converts the body with UnreadCountHandler, which can turn it
         * into a failure.
         */
        override fun performRequest(): Outcome<Int?, HttpError> {
            return getDevice().flatMap {
                client().getJson(
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/messages/unread_count.json", "7", it.deviceId) else null
                ).flatMap(UnreadCountHandler)
            }
        }
    }

    class ConfigRequest internal constructor(callback: Callback2<JSONObject?>?) : Core<JSONObject?>(callback) {
        /**
         * GETs the device's vars path and extracts the JSON object that the callback receives.
         */
        override fun performRequest(): Outcome<JSONObject?, HttpError> {
            return getDevice().flatMap {
                client().getJson(it.varsPath()).map<JSONObject?>(VarsExtractor)
            }
        }
    }

    class DeleteMessageRequest internal constructor(
        private val messageId: String,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * Sends a DELETE with no body to the message's path and ignores the response.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                client().requestJson("DELETE", it.messagesPath(messageId), null).map<Void?>(MessageDeleteIgnorer)
            }
        }
    }

    /**
     * GETs all messages for the device and parses them into a list.
     */
    class MessagesRequest internal constructor(callback: Callback2<List<Message>?>?) : Core<List<Message>?>(callback) {
        override fun performRequest(): Outcome<List<Message>?, HttpError> {
            return getDevice().flatMap {
                client().getJson(
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/messages.json", "7", it.deviceId) else null
                ).map<List<Message>?>(MessageListParser)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    class PurchaseRequest internal constructor(
        private val purchase: Purchase,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * Sends the purchase as JSON with PATCH to the device's purchase path and ignores the
         * result.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                val data = purchase.toJSON()
                client().requestJson(
                    "PATCH",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/purchase", "7", it.deviceId) else null,
                    data
                ).map<Void?>(PurchaseResultIgnorer)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    class VarsRequest internal constructor(private val vars: JSONObject?, callback: Callback2<Void?>?) : Core<Void?>(callback) {
        /**
         * Wraps vars under the "vars" key and PATCHes the device through PatchDeviceRequest. A
         * JSONException is logged and turned into a failure, so no request is sent.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                val varsOutcome: Outcome<JSONObject, HttpError> = try {
                    // When vars is null, the org.json put removes the key, so the body is an empty
                    // object.
                    val varsJson = JSONObject().put("vars", vars)
                    Success(varsJson)
                } catch (e: JSONException) {
                    sdk().logger.w("SailthruMobile", "Failed to create vars JSON: ${e.localizedMessage}")
                    e.toErrorResult()
                }
                varsOutcome.flatMap(PatchDeviceRequest(it)).map { null }
            }
        }
    }

    class FetchDeviceRequest internal constructor(callback: Callback2<Device>?) : Core<Device>(callback) {
        /**
         * Returns the device exactly as getDevice resolves it: cached, loaded or newly registered.
         */
        override fun performRequest(): Outcome<Device, HttpError> {
            return getDevice()
        }
    }

    class UpdateDeviceRequest(callback: Callback2<Device>?) : Core<Device>(callback) {
        /**
         * Sends the current device info again with PATCH and returns the device updated from the
         * response.
         */
        override fun performRequest(): Outcome<Device, HttpError> {
            return getDevice().flatMap { patchDevice(it, DevicePayload(it).putDeviceInfo().toJson()) }
        }
    }

    class ClearDeviceRequest internal constructor(private val flags: Int, callback: Callback2<Device>?) : Core<Device>(callback) {
        /**
         * Builds the list of server-side data to clear from the bit flags: 1 adds "custom", 2 adds
         * "message_stream" and 4 adds "events". For flags 5 the body is
         * {"clear":["custom","events"]}, and flags 0 still posts an empty list.
         */
        override fun performRequest(): Outcome<Device, HttpError> {
            val data = JSONObject()
            val clear = JSONArray()

            try {
                data.put("clear", clear)
                if ((flags and 1) == 1) {
                    clear.put("custom")
                }
                if ((flags and 2) == 2) {
                    clear.put("message_stream")
                    // The local message cache is emptied here, before the device is fetched or the
                    // request is sent. It therefore stays empty even if the request fails.
                    MessageCache.messages.clear()
                }
                if ((flags and 4) == 4) {
                    clear.put("events")
                }
            } catch (e: JSONException) {
                sdk().logger.w("SailthruMobile", "Failed to clear device: " + e.localizedMessage)
            }

            // DeviceFromJson turns the response back into the device that the callback receives.
            return getDevice().flatMap {
                client().requestJson(
                    "POST",
                    if (it.hasDeviceId()) String.format("/v%s/devices/%s/clear", "7", it.deviceId) else null,
                    data
                ).map(DeviceFromJson(it))
            }
        }
    }

    class FcmTokenRequest internal constructor(private val token: String?, callback: Callback2<Device>?) : Core<Device>(callback) {
        /**
         * A null or empty token fails at once with an HttpError carrying code 200, before any
         * device lookup, so onError receives 200.
         */
        override fun performRequest(): Outcome<Device, HttpError> {
            if (token.isNullOrEmpty()) {
                return Failure(HttpError(HttpURLConnection.HTTP_OK, "No FCM token received"))
            }

            return getDevice().flatMap {
                // Only a token that differs from the device's current one is written to
                // preferences and PATCHed; an equal token returns the device with no request. The
                // token sent is read from it.deviceToken after the preference write.
                if (token != it.deviceToken) {
                    it.prefs.edit().putString("CARNIVAL_KEY_TOKEN", token).apply()

                    val data = JSONObject().apply {
                        put("token", it.deviceToken)
                    }

                    patchDevice(it, JSONObject().put("device", data))
                } else {
                    Success(it)
                }
            }
        }
    }

    /**
     * Stores the email in preferences, then sends the stored value as user_email. The callback
     * receives null.
     */
    class SetUserEmailRequest internal constructor(private val email: String?, callback: Callback2<Void?>?) : Core<Void?>(callback) {
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                it.prefs.edit().putString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", email).apply()

                val data = JSONObject().apply {
                    // A null email removes the preference, so getString returns null.
                    // JSONObject.NULL is then sent, which keeps the key with a JSON null value.
                    put("user_email", it.prefs.getString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", null) ?: JSONObject.NULL)
                }

                patchDevice(it, JSONObject().put("device", data)).map(NoOpDeviceHandler).map { null }
            }
        }
    }

    class SetUserIdRequest(
        private val userId: String?,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * Follows the same flow as SetUserEmailRequest for the user ID. The value is stored first
         * and then read back, so a null ID is sent as a JSON null under user_id.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                it.prefs.edit().putString("com.carnival.sdk.PREFS_KEY_USER_ID", userId).apply()

                val data = JSONObject().apply {
                    put("user_id", it.prefs.getString("com.carnival.sdk.PREFS_KEY_USER_ID", null) ?: JSONObject.NULL)
                }

                patchDevice(it, JSONObject().put("device", data)).map(NoOpDeviceAction).map { null }
            }
        }
    }

    class GeoIpRequest(
        private val enabled: Boolean,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * Sets the inverse of enabled on the device object and sends it as
         * disabled_geoip_tracking, so enabled true sends false.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap {
                it.isGeoIpTrackingDisabled = !enabled

                val data = JSONObject().apply {
                    put("disabled_geoip_tracking", it.isGeoIpTrackingDisabled)
                }

                patchDevice(it, JSONObject().put("device", data)).map(GeoIpResultIgnorer)
            }
        }
    }

    /**
     * Issues a plain GET to the URI's string form, with default headers and no body, and ignores
     * the response. No device lookup is made.
     */
    class OpenUrlRequest internal constructor(uri: Uri, callback: Callback2<Void?>?) : Core<Void?>(callback) {
        private val url: String = uri.toString()

        override fun performRequest(): Outcome<Void?, HttpError> {
            return if (url != null) {
                val client = client()
                client
                    .execute(client.buildRequest("GET", url, client.buildHeaders(null), null))
                    .map(ResponseIgnorer)
            } else {
                Failure(HttpError(0, "URL cannot be null"))
            }
        }
    }

    /**
     * Fetches a page as text. The client first resolves the URL, the Accept header is set to
     * text/html over the default headers, and the body is read into a String.
     */
    class FetchHtmlRequest internal constructor(private val url: String, callback: Callback2<String>?) : Core<String>(callback) {
        override fun performRequest(): Outcome<String, HttpError> {
            val client = client()
            val resolvedUrl = client.resolveUrl(url)
            val headers = client.buildHeaders(null)
            headers["Accept"] = "text/html"
            return client.execute(client.buildRequest("GET", resolvedUrl, headers, null)).map(ResponseBodyReader)
        }
    }

    /**
     * Blocks its thread until Firebase returns the messaging token, and Tasks.await cannot be
     * called on the main thread, so it runs on the executor where getDevice submits it. Any
     * Throwable, including an interrupted or failed task, becomes a failure.
     */
    class FirebaseTokenRequest : Core<String?>(null) {
        override fun performRequest(): Outcome<String?, HttpError> {
            return try {
                Success(Tasks.await(FirebaseMessaging.getInstance().token))
            } catch (e: Throwable) {
                e.toErrorResult()
            }
        }
    }

    class NotificationSettingsRequest internal constructor(
        private val context: Context,
        callback: Callback2<Void?>?
    ) : Core<Void?>(callback) {
        /**
         * Compares the device's notification status with the value last stored under the
         * preferences key, where -1 means nothing is stored. Equal values end in success with no
         * request.
         */
        override fun performRequest(): Outcome<Void?, HttpError> {
            return getDevice().flatMap { device ->
                val status = device.notificationStatus()
                val prefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE)

                if (prefs.getInt("com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS", -1) == status) {
                    Success(null)
                } else {
                    val data = JSONObject().apply {
                        put("notifications_allowed", device.notificationStatus())
                    }

                    // After a successful PATCH, SetNotificationSettings receives the preferences
                    // and the status computed above. The callback receives null either way.
                    patchDevice(device, JSONObject().put("device", data)).map(SetNotificationSettings(prefs, status)).map { null }
                }
            }
        }
    }

    companion object {
        @JvmField
        var apiClient: ApiClient? = null

        /**
         * Returns the shared client, creating it on first use from the SDK key; a null or empty
         * key makes require throw IllegalArgumentException. Because apiClient is public, a client
         * assigned beforehand is used as it is.
         */
        fun client(): ApiClient {
            return apiClient ?: sdk().sdkKey.run {
                require(!isNullOrEmpty()) { "API Key was null or empty, please supply a valid API Key" }
                ApiClient(sdk().sdkKey!!).also { apiClient = it }
            }
        }

        /**
         * All SDK state used here, such as the executor, logger, app context and key, comes from
         * this singleton.
         */
        private fun sdk(): SailthruEngine {
            return SailthruEngine.getInstance()
        }
    }
}
