package app.device.payload

import app.net.http.Failure
import app.net.http.Outcome
import app.net.http.Success
import com.sailthru.mobile.sdk.HttpError
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

/**
 * The int under [key]; a missing or non-int value is a Failure with status 200, because the
 * request worked and only the body is wrong.
 */
internal fun JSONObject.tryGetInt(key: String): Outcome<Int, HttpError> = tryGet { getInt(key) }

/**
 * Like tryGetInt, a missing or non-object value becomes a Failure with status 200.
 */
internal fun JSONObject.tryGetJSONObject(key: String): Outcome<JSONObject, HttpError> = tryGet { getJSONObject(key) }

/**
 * Only JSONException becomes a Failure. Anything else the getter throws reaches the caller.
 */
private inline fun <T> tryGet(get: () -> T): Outcome<T, HttpError> {
    return try {
        Success(get())
    } catch (e: JSONException) {
        Failure(HttpError(HttpURLConnection.HTTP_OK, e))
    }
}
