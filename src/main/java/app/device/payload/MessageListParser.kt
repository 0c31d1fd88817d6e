/*
 * Parses a message-list JSON response. It records unread_count on a MessageStream, then passes the
 * messages array to a MessageCollector built around the list that is returned. A missing or
 * mistyped messages value becomes a Failure that is ignored, and the list is then returned without
 * entries added by the collector.
 */
package app.device.payload

import app.net.http.Failure
import app.net.http.Outcome
import app.net.http.Success
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.model.Message
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object MessageListParser : (JSONObject) -> java.util.ArrayList<Message> {
    override fun invoke(json: JSONObject): java.util.ArrayList<Message> {
        // optInt yields 0 when unread_count is absent, so the stored count is then set to 0.
        val unreadCount = json.optInt("unread_count")

        MessageStream().setUnreadMessageCount(unreadCount)

        val result = java.util.ArrayList<Message>()

        // Reads "messages" as a JSONArray; a missing key or a value of another type becomes a failure
        val messages: Outcome<JSONArray, HttpError> = try {
            val value = json.get("messages")
            if (value is JSONArray) {
                Success(value)
            } else {
                val message = "Requested JSON type \"" + JSONArray::class +
                        "\" for key \"messages\" does not match actual \"" + value::class + "\""
                SailthruEngine.getInstance().logger.e("SailthruMobile", message)
                Failure(HttpError(HttpURLConnection.HTTP_OK, message))
            }
        } catch (e: JSONException) {
            // A missing messages key throws JSONException, which also becomes a Failure.
            Failure(HttpError(HttpURLConnection.HTTP_OK, e))
        }
        messages
            .map(MessageCollector(result))
            .onFailure(IgnoreHttpError(json))

        return result
    }
}
