// Stand-in for Play Billing 3.x (com.android.billingclient.api): an earlier purchase of the user.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class PurchaseHistoryRecord {
    /**
     * Gives only the sku, unlike the library's record.
     */
    private final JSONObject mParsedJson;

    PurchaseHistoryRecord(@NonNull JSONObject parsedJson) {
        mParsedJson = parsedJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + mParsedJson;
    }
}
