package app.device.payload

import org.json.JSONException
import org.json.JSONObject

/**
 * A value that can be written as JSON for the server.
 */
interface ValueContainer<T> {
    /**
     * Implementations may throw when a value cannot be written as JSON.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject?
    var value: T?
}
