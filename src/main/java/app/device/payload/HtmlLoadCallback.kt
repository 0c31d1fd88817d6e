/*
 * Receives the result of an HTML request for a MessageActivity. Errors are logged with their
 * status code, and a successful response body is passed to a LoadHtmlTask that runs on the
 * activity's UI thread.
 */
package app.device.payload

import android.net.Uri
import com.sailthru.mobile.sdk.MessageActivity

internal class HtmlLoadCallback(
    val activity: MessageActivity,
    val uri: Uri,
    val html: String?
) : Core.Callback2<String> {

    override fun onError(statusCode: Int, error: Error) {
        SailthruEngine.getInstance().logger.w(
            MessageActivity.c,
            String.format("Received Error: %s, %d %s", html, statusCode, error.message)
        )
        activity.a(true)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        activity.runOnUiThread(LoadHtmlTask(this, response))
    }

}
