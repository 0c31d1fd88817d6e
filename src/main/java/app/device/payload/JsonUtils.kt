/*
 * Converts org.json values into plain Java collections: objects become HashMaps, arrays become
 * ArrayLists, and JSONObject.NULL becomes null. jsonObjectToMap and unwrapJson call each other, so
 * nested structures are converted to any depth.
 */
package app.device.payload

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object JsonUtils {
    @JvmStatic
    fun jsonObjectToMap(jsonObject: JSONObject?): HashMap<Any?, Any?>? {
        // A null input yields null, not an empty map.
        if (jsonObject == null) {
            return null
        }
        val map = HashMap<Any?, Any?>()

        val iterator: MutableIterator<String> = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            try {
                val value = jsonObject.get(key)
                map[key] = unwrapJson(value)
            } catch (e: JSONException) {
                // This should never happen because jsonObject.keys() only returns existing keys.
                throw RuntimeException(e)
            }
        }
        return map
    }

    /**
     * Scalars such as strings and numbers pass through unchanged. For example, [1, {"a": null}]
     * becomes a list holding 1 and a map with "a" mapped to null.
     */
    fun unwrapJson(value: Any?): Any? {
        var value = value
        if (value == JSONObject.NULL) {
            value = null
        } else {
            if (value is JSONObject) {
                value = jsonObjectToMap(value)
            } else if (value is JSONArray) {
                val list: MutableList<Any?> = ArrayList()
                var i = 0
                val iLen: Int = value.length()
                while (i < iLen) {
                    try {
                        list.add(unwrapJson(value.get(i)))
                    } catch (e: JSONException) {
                        // This should never happen, because i is less than the length
                        throw RuntimeException(e)
                    }
                    i++
                }
                value = list
            }
        }

        return value
    }
}
