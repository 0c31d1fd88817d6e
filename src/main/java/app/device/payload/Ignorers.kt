package app.device.payload

import org.json.JSONObject

// Responses that only need to arrive: each maps its body (or device) to a null result.

internal object LocationResponseIgnorer : (JSONObject) -> Void? {
    /**
     * The body is never read, and the result is always null.
     */
    override fun invoke(json: JSONObject): Void? = null
}

internal object MessageDeleteIgnorer : (JSONObject) -> Void? {
    override fun invoke(json: JSONObject): Void? = null
}

internal object PurchaseResultIgnorer : (JSONObject) -> Void? {
    override fun invoke(json: JSONObject): Void? = null
}

/**
 * Same as the others, but for a result already mapped to a Device.
 */
internal object GeoIpResultIgnorer : (Device) -> Void? {
    override fun invoke(device: Device): Void? = null
}
