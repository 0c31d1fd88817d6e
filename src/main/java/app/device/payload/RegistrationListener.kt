/*
 * Logs the result of device registration: the device id on success and the error message on
 * failure. Nothing else is done.
 */
package app.device.payload

internal class RegistrationListener : Core.Callback2<DeviceManager> {
    override fun onSuccess(responseCode: Int, response: DeviceManager) {
        SailthruEngine.getInstance().logger.d("SailthruMobile", "Device Registered with Sailthru Mobile: " + response.deviceId)
    }

    override fun onError(errorCode: Int, error: Error) {
        SailthruEngine.getInstance().logger.e("SailthruMobile", "Sailthru Mobile Registration Error " + error.message)
    }
}
