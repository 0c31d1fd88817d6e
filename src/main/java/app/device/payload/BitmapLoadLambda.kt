package app.device.payload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the notification image on the IO dispatcher, stores it on the builder and marks the bitmap as ready.
internal fun loadBitmap(target: NotificationBuilder, bitmapUrl: String): suspend CoroutineScope.() -> Unit = {
    target.bitmap = withContext(Dispatchers.IO) { target.bitmapHolder.fetchBitmap(bitmapUrl) }
    target.setBitmapReady(true)
}
