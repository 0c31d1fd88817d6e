package app.device.payload

/**
 * run from a UI thread, loads the passed in html into the activity associated with the loader's callback.
 */
internal class LoadHtmlTask(val owner: HtmlLoadCallback, val html: String) : Runnable {
    override fun run() {
        // Uses the uri host as base URL and the original html as history URL. The response is the
        // loaded content.
        owner.activity.mWebView.loadDataWithBaseURL(owner.uri.host, html, "text/html", "utf-8", owner.html)
    }
}
