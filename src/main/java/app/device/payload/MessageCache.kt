package app.device.payload

import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.model.Message

/**
 * In-memory store of fetched messages and of the in-app notification state.
 */
object MessageCache {
    /**
     * Keyed by message ID, so a later fetch of the same message replaces the earlier one.
     */
    val messages = HashMap<String, Message>()

    fun cacheMessage(message: Message) {
        this.messages.put(message.messageID, message)
    }

    @JvmField
    var displayListener: MessageStream.OnInAppNotificationDisplayListener? = null
    @JvmField
    var enabled = true
    var pendingCount = 0
}
