package app.device.payload

import org.json.JSONException
import org.json.JSONObject

/**
 * A value that can be written as JSON for the server.
 */
internal interface ValueContainer<T> {
    /**
     * Implementations may throw when a value cannot be written as JSON.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject?
    fun setValue(value: T?)
    fun getValue(): T?
}
