/*
 * Maps any JSON response to null, discarding its content.
 */
package app.device.payload

import org.json.JSONObject

internal object NoOpJsonMapper: Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject): Any? = null
}
