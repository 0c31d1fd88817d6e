package app.device.payload

import org.json.JSONObject

/**
 * Returns the value of the `vars` key from the root of a JSON response, if any.
 */
internal object VarsExtractor : Function1<JSONObject, JSONObject?> {
    /**
     * Null when vars is missing or is not a JSON object.
     */
    override fun invoke(responseJson: JSONObject): JSONObject? = responseJson.optJSONObject("vars")
}
