/*
 * Maps a JSON object to a Message by passing it straight to the Message constructor.
 */
package app.device.payload

import com.sailthru.mobile.sdk.model.Message
import org.json.JSONObject

internal object ParseMessageJson : (JSONObject) -> Message {
    override fun invoke(messageJSON: JSONObject): Message {
        return Message(messageJSON)
    }
}
