/*
 * Fills the given Device from a response JSON without updating the cached device.
 */
package app.device.payload

import org.json.JSONObject

class ParseDeviceResponse(private val device: Device) : (JSONObject) -> Device {
    override fun invoke(responseJson: JSONObject): Device {
        return DevicePayload.fillDevice(device, responseJson)
    }
}
