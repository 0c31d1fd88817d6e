// Stand-in for Play Billing 3.x (com.android.billingclient.api): a store that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A billing client without a store behind it: it connects, lists only the purchases a test set
 * with {@link #setPurchasesForTest}, has only the sku details a test set with
 * {@link #setSkuDetailsForTest}, and a purchase flow always ends as cancelled by the user, so
 * nothing is ever bought through it. Callbacks come on the main thread while connected.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Purchases held by the stand-in store, by sku type; only tests fill it. */
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<>();

    /** The store's product details by sku; only tests fill it. */
    private static final Map<String, SkuDetails> sSkuDetails = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * Test hook: replaces the purchases the store holds for a sku type. No app code calls it.
     */
    @VisibleForTesting
    public static synchronized void setPurchasesForTest(@NonNull String skuType, @NonNull Purchase... purchases) {
        sPurchases.put(skuType, new ArrayList<>(Arrays.asList(purchases)));
    }

    /**
     * Test hook: adds the store details (price, periods) of products. No app code calls it.
     */
    @VisibleForTesting
    public static synchronized void setSkuDetailsForTest(@NonNull SkuDetails... skuDetails) {
        for (SkuDetails details : skuDetails) {
            sSkuDetails.put(details.getSku(), details);
        }
    }

    private static synchronized List<SkuDetails> getSkuDetails(SkuDetailsParams params) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.mSkus) {
            SkuDetails details = sSkuDetails.get(sku);
            if (details != null && details.getType().equals(params.mType)) {
                found.add(details);
            }
        }
        return found;
    }

    private static synchronized List<Purchase> getPurchases(String skuType) {
        List<Purchase> purchases = sPurchases.get(skuType);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    /**
     * Always succeeds and never calls onBillingServiceDisconnected, unlike the library, whose
     * setup can fail or drop.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        mReady = true;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    @NonNull
    public Purchase.PurchasesResult queryPurchases(@NonNull String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), getPurchases(skuType));
    }

    /**
     * History here is only the purchases now held; the library also lists expired and consumed
     * ones.
     */
    public void queryPurchaseHistoryAsync(@NonNull String skuType, @NonNull PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : getPurchases(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.mParsedJson));
        }
        post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetails = getSkuDetails(params);
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetails));
    }

    /**
     * Refuses a sku already held; otherwise the flow "starts" and the listener hears that the user
     * cancelled it.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        for (Purchase purchase : getPurchases(params.mSkuDetails.getType())) {
            if (purchase.getSku().equals(params.mSkuDetails.getSku())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Delivers a callback on the main thread unless the connection has been ended by then. */
    private void post(Runnable callback) {
        mMainHandler.post(() -> {
            if (mReady) {
                callback.run();
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        @NonNull
        public BillingClient build() {
            // Builds with no listener and without enablePendingPurchases, both of which the
            // library's build() refuses with an exception.
            return new BillingClient(mListener);
        }
    }
}
