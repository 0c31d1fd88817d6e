/*
 * Sends the vars JSON as a PATCH to the device's vars path and discards the response body,
 * yielding Unit on success. The shared Core.apiClient is created on first use from the engine's
 * SDK key.
 */
package app.device.payload

import app.net.http.ApiClient
import app.net.http.Outcome
import com.sailthru.mobile.sdk.HttpError
import org.json.JSONObject

class PatchDeviceRequest(private val device: Device) : (JSONObject) -> Outcome<Unit, HttpError>{
    override fun invoke(varsJson: JSONObject): Outcome<Unit, HttpError>{
        if (Core.apiClient == null) {
            val apiKey = SailthruEngine.getInstance().sdkKey
            // require throws IllegalArgumentException when no key is set, so no client or request
            // is made without one.
            require(!(apiKey.isNullOrEmpty())) { "API Key was null or empty, please supply a valid API Key" }
            Core.apiClient = ApiClient(SailthruEngine.getInstance().sdkKey!!)
        }
        return Core.apiClient!!.requestJson("PATCH", device.varsPath(), varsJson)
            .map(NoOpJsonHandler)
    }
}
