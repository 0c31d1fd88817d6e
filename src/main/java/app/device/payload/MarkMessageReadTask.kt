package app.device.payload

import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.enums.ImpressionType
import com.sailthru.mobile.sdk.model.Message

/**
 * Shows the fetched message in its activity, tracks the detail view impression and marks the message as read if it
 * isn't yet.
 */
internal class MarkMessageReadTask(val owner: MessageFetchCallback, val message: Message) : Runnable {
    override fun run() {
        owner.activity.b(message)
        // The overloads run in order, b then a, with the same message before the impression is
        // recorded.
        owner.activity.a(message)
        val stream = MessageStream()
        stream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message)
        // The read request is sent only for unread messages, so repeat views do not resend it.
        if (!message.isRead) {
            stream.setMessageRead(message, null)
        }
    }
}
