/*
 * Device callback that does nothing with the device it receives.
 */
package app.device.payload

internal object NoOpDeviceHandlerAlt : (Device) -> Unit {
    override fun invoke(device: Device) {
        // no-op
    }
}
