package app.device.payload

internal class RegistrationListener : Core.Callback2<DeviceManager> {
    /**
     * Success and failure are only logged; nothing else changes.
     */
    override fun onSuccess(responseCode: Int, response: DeviceManager) {
        SdkContext.instance.logger.d("SailthruMobile", "Device Registered with Sailthru Mobile: " + response.deviceId)
    }

    override fun onError(errorCode: Int, error: Error) {
        SdkContext.instance.logger.e("SailthruMobile", "Sailthru Mobile Registration Error " + error.message)
    }
}
