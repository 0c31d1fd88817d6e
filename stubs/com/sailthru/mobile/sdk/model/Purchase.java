// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a purchase to report.
package com.sailthru.mobile.sdk.model;

import org.json.JSONObject;

/**
 * A purchase to report; the app reports none, so it has no items.
 */
public class Purchase {
    public JSONObject toJSON() {
        return new JSONObject();
    }
}
