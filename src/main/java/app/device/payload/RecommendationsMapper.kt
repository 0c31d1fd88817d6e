/*
 * Turns a recommendations response into an Outcome holding a list of ContentItem. The JSONArray
 * under "recommendations" is wrapped in Success and mapped with ResponseMapper.instance. A missing
 * key or a value of another type becomes a Failure carrying HTTP 200 and a message.
 */
package app.device.payload

import app.net.http.Failure
import app.net.http.Outcome
import app.net.http.Success
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.model.ContentItem
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the "recommendations" array from a response and maps it with [ResponseMapper]. A missing key or a value of
 * another type yields a failure.
 */
internal object RecommendationsMapper : (JSONObject) -> Outcome<ArrayList<ContentItem>, HttpError> {
    override fun invoke(recommendationsJson: JSONObject): Outcome<ArrayList<ContentItem>, HttpError> {
        val recsJsonOutcome: Outcome<JSONArray, HttpError> = try {
            // JSONObject's get throws JSONException when the key is absent, so that case goes to
            // the catch below.
            val recommendations = recommendationsJson["recommendations"]
            if (recommendations is JSONArray) {
                Success(recommendations)
            } else {
                // JSONObject.get never returns null here, since a JSON null comes back as
                // JSONObject.NULL. For example, an object value gives a message naming JSONObject
                // as the actual type.
                val message = "Requested JSON type \"" + JSONArray::class +
                        "\" for key \"recommendations\" does not match actual \"" +
                        recommendations.javaClass.kotlin + "\""
                SailthruEngine.getInstance().logger.e("SailthruMobile", message)
                Failure(HttpError(HttpURLConnection.HTTP_OK, message))
            }
        } catch (e: JSONException) {
            Failure(HttpError(HttpURLConnection.HTTP_OK, e))
        }
        return recsJsonOutcome.map(ResponseMapper.instance)
    }
}
