package app.device.payload

import com.sailthru.mobile.sdk.model.ContentItem
import org.json.JSONArray

/**
 * Turns a JSON array of recommendations into content items; an entry that is not an object is
 * skipped.
 */
internal class ResponseMapper private constructor() : (JSONArray) -> ArrayList<ContentItem> {
    override fun invoke(array: JSONArray): ArrayList<ContentItem> {
        val items = ArrayList<ContentItem>()
        for (i in 0 until array.length()) {
            // optJSONObject gives null for a non-object entry, which is skipped.
            array.optJSONObject(i)?.let { items.add(ContentItem(it)) }
        }
        return items
    }

    companion object {
        /**
         * The private constructor makes this the only instance. It holds no state, so all callers
         * can share it.
         */
        val instance = ResponseMapper()
    }
}
