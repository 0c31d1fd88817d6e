package app.device.payload

import org.json.JSONObject

/**
 * Passes the "unread_count" of a response, if it has one, on to the message stream; the result
 * is null.
 */
internal object UnreadCountParser : (JSONObject) -> Void? {
    override fun invoke(json: JSONObject): Void? {
        if (json.has("unread_count")) {
            // Without the key nothing happens. A non-int value ends as an unused Failure.
            json.tryGetInt("unread_count").map(SetUnreadCount)
        }
        return null
    }
}
