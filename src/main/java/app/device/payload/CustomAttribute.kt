/*
 * Holds one typed custom attribute value and serialises it to JSON as a value and type pair.
 */
package app.device.payload

import org.json.JSONObject

class CustomAttribute<T> (override var value: T?, val type: String) : ValueContainer<T> {

    override fun toJson(): JSONObject {
        return JSONObject()
            .put("value", if (value != null) value else JSONObject.NULL)
            .put("type", type)
    }
}
