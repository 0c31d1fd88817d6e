package app.net.http

import java.net.HttpURLConnection

/**
 * Reads a response's body as text and closes the connection.
 */
object ResponseBodyReader : (HttpURLConnection) -> String {
    override fun invoke(connection: HttpURLConnection): String {
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // This runs even when reading throws, so the connection is always disconnected.
            connection.disconnect()
        }
    }
}
