/*
 * Failure handler for HTTP errors that drops each error without any action.
 */
package app.device.payload

import com.sailthru.mobile.sdk.HttpError
import org.json.JSONObject

class IgnoreHttpError(json: JSONObject) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        // nothing to do here
    }

}
