/*
 * Device callback that does nothing with the device it receives.
 */
package app.device.payload

internal object NoOpDeviceCallback : (Device) -> Unit {
    override fun invoke(d: Device) {
        // no-op
    }
}
