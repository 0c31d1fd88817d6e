/*
 * Handles an HTTP error for a device request. A 404 is recovered by posting the device again
 * through the parent Core and returning that outcome. Any other error is passed on as a Failure.
 */
package app.device.payload

import app.net.http.Failure
import app.net.http.Outcome
import com.sailthru.mobile.sdk.HttpError
import java.net.HttpURLConnection

class DeviceNotFoundHandler(
    private val parentHandler: Core<*>,
    private val device: Device
) : (HttpError) -> Outcome<Device, HttpError> {
    override fun invoke(error: HttpError): Outcome<Device, HttpError> {
        return if (error.code == HttpURLConnection.HTTP_NOT_FOUND) {
            parentHandler.postDevice(device)
        } else {
            Failure(error)
        }
    }
}
