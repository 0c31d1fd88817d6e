package app.device.payload

import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A list of values sent to the server together with an explicit type. For the "date" type, the values are written
 * as seconds since the epoch instead of their JSON serialization.
 */
internal class TypedValue<T>(var values: ArrayList<T>?, val type: String) : ValueContainer<Any> {
    /**
     * Setting it clears the list rather than storing the argument, so a later toJson writes a JSON
     * null value.
     */
    override var value: Any?
        get() = values
        set(value) {
            values = null
        }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonRepresentation = JSONObject()
        // A null list is sent as an explicit JSON null, and the type key is still written.
        if (null == values) {
            jsonRepresentation.put("value", JSONObject.NULL)
        } else {
            if ("date" == type) {
                val datesAsLong = JSONArray()
                for (obj in values as ArrayList<*>) {
                    if (obj is Date) {
                        // Milliseconds become whole seconds, e.g. 1500 ms is sent as 1. Elements
                        // that are not Dates are skipped.
                        datesAsLong.put(obj.time / 1000)
                    }
                }
                jsonRepresentation.put("value", datesAsLong)
            } else {
                jsonRepresentation.put("value", JSONArray(values))
            }
        }
        jsonRepresentation.put("type", type)
        return jsonRepresentation
    }
}
