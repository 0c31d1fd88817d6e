/*
 * Passes an unread message count on to a new MessageStream.
 */
package app.device.payload

import com.sailthru.mobile.sdk.MessageStream

object SetUnreadCount : (Int) -> Unit {
    override fun invoke(t: Int) {
        MessageStream().setUnreadMessageCount(t)
    }
}
