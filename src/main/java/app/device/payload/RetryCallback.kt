package app.device.payload

import java.util.concurrent.TimeUnit

/**
 * Receives the FCM token asked for after the device was loaded: sends it with an
 * [Core.FcmTokenRequest]; on an error asks again after the token request's next back-off delay,
 * until that gives up.
 */
internal class RetryCallback(
    parent: Core<*>,
    device: Device,
    private val tokenRequest: Core.FirebaseTokenRequest
) : Core.Callback2<String?> {
    override fun onSuccess(code: Int, result: String?) {
        // The token is passed on even when it is null.
        Core.FcmTokenRequest(result, null).run()
    }

    override fun onError(code: Int, error: Error) {
        val delay = tokenRequest.nextRetryDelay
        // -1 means the token request has stopped retrying, so no further attempt is scheduled.
        if (delay != -1L) {
            SailthruEngine.getInstance().executor!!.schedule(tokenRequest, delay, TimeUnit.MILLISECONDS)
        }
    }
}
