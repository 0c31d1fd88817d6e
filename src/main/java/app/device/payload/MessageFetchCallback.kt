/*
 * Receives the result of fetching the message a MessageActivity shows. A failure is logged and
 * reported to the activity on its UI thread; a success is cached, stored on the activity and
 * passed to a MarkMessageReadTask.
 */
package app.device.payload

import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.model.Message

/**
 * Callback for fetching the message shown by the MessageActivity it is linked to.
 */
internal class MessageFetchCallback(val activity: MessageActivity) : Core.Callback2<Message> {
    override fun onError(statusCode: Int, error: Error) {
        SailthruEngine.getInstance().logger.e(
            MessageActivity.c,
            String.format("Failed to fetch Message for MessageActivity: %d %s", statusCode, error.message)
        )
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.a(true)
            }
        })
    }

    override fun onSuccess(statusCode: Int, message: Message) {
        // MessageCache keys by messageID, so a refetched message replaces its earlier entry.
        MessageCache.cacheMessage(message)
        activity.message = message
        activity.runOnUiThread(MarkMessageReadTask(this, message))
    }

}
