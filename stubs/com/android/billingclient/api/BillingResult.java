// Stand-in for Play Billing 3.x (com.android.billingclient.api): a call's response code.
package com.android.billingclient.api;

/**
 * The response code of a billing call, one of {@link BillingClient.BillingResponseCode}.
 */
public class BillingResult {
    /**
     * Holds no debug message, unlike the library's BillingResult.
     */
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult: " + mResponseCode;
    }
}
