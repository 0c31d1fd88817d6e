package app.device.payload

import com.sailthru.mobile.sdk.MessageStream

internal object UnreadCountUpdater : Function1<Number, Unit> {
    override fun invoke(result: Number) {
        // Number values are truncated to Int, e.g. 3.9 becomes 3.
        MessageStream().setUnreadMessageCount(result.toInt())
    }
}
