package app.device.payload

import com.sailthru.mobile.sdk.model.Message
import org.json.JSONArray

/**
 * Adds each message of a JSON array to [messages]; an entry that is not an object is skipped.
 */
internal class MessageCollector(private val messages: ArrayList<Message>) : (JSONArray) -> Unit {
    override fun invoke(array: JSONArray) {
        for (i in 0 until array.length()) {
            // optJSONObject gives null for a non-object entry, which is skipped. Messages keep the
            // array's order.
            array.optJSONObject(i)?.let { messages.add(ParseMessageJson(it)) }
        }
    }
}
