/*
 * JSON callback that does nothing with the object it receives.
 */
package app.device.payload

import org.json.JSONObject

object NoOpJsonAction : (JSONObject) -> Unit {
    override fun invoke(j: JSONObject) {
        // no-op
    }
}
