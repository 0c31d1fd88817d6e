// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a recommended content item.
package com.sailthru.mobile.sdk.model;

import org.json.JSONObject;

/**
 * A recommended content item, as the API sent it.
 */
public class ContentItem {
    private final JSONObject mJson;

    public ContentItem(JSONObject json) {
        mJson = json;
    }
}
