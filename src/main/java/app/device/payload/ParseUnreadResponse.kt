package app.device.payload

import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.model.Message
import app.net.http.Outcome
import app.net.http.Success
import org.json.JSONObject

object ParseUnreadResponse : (JSONObject) -> Outcome<Message?, HttpError> {
    override fun invoke(json: JSONObject): Outcome<Message?, HttpError> {
        // the unread count result is applied but does not affect the returned outcome
        if (json.has("unread_count")) {
            json.tryGetInt("unread_count").map(SetUnreadCount)
        }
        return if (!json.isNull("message")) {
            json.tryGetJSONObject("message").map(ParseMessage)
        } else {
            Success(null)
        }
    }
}
