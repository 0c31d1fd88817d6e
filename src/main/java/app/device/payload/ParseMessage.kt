/*
 * Maps a JSON object to a Message by passing it to the Message constructor.
 */
package app.device.payload

import com.sailthru.mobile.sdk.model.Message
import org.json.JSONObject

internal object ParseMessage : (JSONObject) -> Message {
    override fun invoke(json: JSONObject) : Message {
        return Message(json)
    }
}
