// Stand-in for Play Billing 3.x (com.android.billingclient.api): a product's store details, read from JSON.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one sku, read from the store's JSON; absent fields read as "" or 0.
 */
public class SkuDetails {
    /**
     * Has no title, description or currency code, which the library's SkuDetails gives.
     */
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(@NonNull String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsedJson.optLong("price_amount_micros");
    }

    /** ISO 8601 period, such as "P1M". */
    public String getSubscriptionPeriod() {
        return mParsedJson.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return mParsedJson.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return mParsedJson.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return mParsedJson.optLong("introductoryPriceAmountMicros");
    }

    public String getIntroductoryPricePeriod() {
        return mParsedJson.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return mParsedJson.optInt("introductoryPriceCycles");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
