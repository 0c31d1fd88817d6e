package app.device.payload

/**
 * Catches valid requests that don't have a server response
 */
internal class VoidResponseListener : Core.Callback2<Void?> {
    /**
     * Both outcomes are deliberately ignored.
     */
    override fun onError(errorCode: Int, error: Error) {}

    override fun onSuccess(code: Int, response: Void?) {}
}
