/*
 * Fills the given Device from a response JSON, stores the result as Device.cachedDevice, and
 * returns it.
 */
package app.device.payload

import org.json.JSONObject

class DeviceFromJson(private val device: Device) : (JSONObject) -> Device {
    override fun invoke(deviceJson: JSONObject): Device {
        val loadedDevice = DevicePayload.fillDevice(device, deviceJson)
        Device.cachedDevice = loadedDevice
        return loadedDevice
    }
}
