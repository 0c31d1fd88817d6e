package app.device.payload

import app.net.http.Outcome
import com.sailthru.mobile.sdk.HttpError
import org.json.JSONObject

/**
 * Reads "unread_count" from a response and passes it on to the message stream.
 */
internal object UnreadCountHandler : (JSONObject) -> Outcome<Int?, HttpError> {
    override fun invoke(json: JSONObject): Outcome<Int?, HttpError> {
        // The updater runs only on a Success. A missing or non-int value comes back as a Failure.
        return json.tryGetInt("unread_count").onSuccess(UnreadCountUpdater)
    }
}
