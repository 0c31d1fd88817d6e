package app.device.payload

import org.json.JSONObject

/**
 * Maps any JSON response to a null result.
 */
internal class IgnoreJsonResult(sessionsSender: Core.SessionEventsRequest) : (JSONObject) -> Any? {
    /**
     * The response body is discarded and only completion matters.
     */
    override fun invoke(json: JSONObject): Any? = null
}
