package app.net.http

import com.sailthru.mobile.sdk.HttpError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's HTTP client: JSON requests over HttpURLConnection, signed with the app's key. A 2xx
 * status gives a Success; any other status, or an I/O error (code 0), gives a Failure.
 */
class ApiClient(private val apiKey: String) {
    class Request(val method: String, val url: String, val headers: Map<String, String>, val body: String?)

    /** Relative paths are resolved against [baseUrl]; full URLs are kept. */
    fun resolveUrl(url: String): String = if (url.startsWith("http")) url else baseUrl + url

    fun buildHeaders(extra: Map<String, String>?): MutableMap<String, String> {
        // This is Basic auth with the key as the user name and an empty password: key "abc" is
        // sent as "YWJjOg==".
        val headers = hashMapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
            "Authorization" to "Basic " + Base64.getEncoder().encodeToString("$apiKey:".toByteArray())
        )
        // Extra headers are put last, so they override defaults of the same name.
        extra?.let { headers.putAll(it) }
        return headers
    }

    fun buildRequest(method: String, url: String, headers: Map<String, String>, body: JSONObject?): Request {
        return Request(method, url, headers, body?.toString())
    }

    /**
     * Sends the request; on success the connection is open for reading the body. HttpURLConnection
     * has no PATCH, so PATCH goes out as POST with an X-HTTP-Method-Override header.
     */
    fun execute(request: Request): Outcome<HttpURLConnection, HttpError> {
        return try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            if (request.method == "PATCH") {
                connection.requestMethod = "POST"
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
            } else {
                connection.requestMethod = request.method
            }
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (request.body != null) {
                connection.doOutput = true
                // The body is written before responseCode is read, because reading it sends the
                // request.
                connection.outputStream.use { it.write(request.body.toByteArray()) }
            }
            // This waits for the answer. An unreachable server throws IOException here.
            val code = connection.responseCode
            if (code in 200..299) {
                Success(connection)
            } else {
                // With no error body the message is "HTTP <code>", e.g. "HTTP 404".
                val message = connection.errorStream?.bufferedReader()?.use { it.readText() }
                // A Failure closes the connection here. A Success leaves it open for the caller to
                // read and close.
                connection.disconnect()
                Failure(HttpError(code, message ?: "HTTP $code"))
            }
        } catch (e: IOException) {
            // This also covers a malformed URL, since MalformedURLException is an IOException.
            Failure(HttpError(e))
        }
    }

    /**
     * Sends [body] to [path] and reads the answer as JSON (an empty body as an empty object). A
     * null path, which callers give when the device has no ID yet, fails without a request.
     */
    fun requestJson(method: String, path: String?, body: JSONObject?): Outcome<JSONObject, HttpError> {
        if (path == null) {
            return Failure(HttpError(0, "No device ID for this request"))
        }
        return execute(buildRequest(method, resolveUrl(path), buildHeaders(null), body)).flatMap { connection ->
            val code = connection.responseCode
            try {
                val text = ResponseBodyReader(connection)
                // A blank body, as with a 204, gives an empty object rather than a parse error.
                Success(if (text.isBlank()) JSONObject() else JSONObject(text))
            } catch (e: JSONException) {
                Failure(HttpError(code, e))
            } catch (e: IOException) {
                Failure(HttpError(e))
            }
        }
    }

    fun getJson(path: String?): Outcome<JSONObject, HttpError> = requestJson("GET", path, null)

    companion object {
        /** The API's address: the system property app.net.http.baseUrl, if set. */
        val baseUrl: String
            get() = System.getProperty("app.net.http.baseUrl", "https://mobile-api.example")
    }
}
