package app.net.http

import java.net.HttpURLConnection

/**
 * Closes a response without reading it, for requests whose body doesn't matter.
 */
object ResponseIgnorer : (HttpURLConnection) -> Void? {
    override fun invoke(connection: HttpURLConnection): Void? {
        // The body is dropped unread.
        connection.disconnect()
        return null
    }
}
