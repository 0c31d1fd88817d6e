// Stand-in for Play Billing 3.x (com.android.billingclient.api): what a purchase flow is for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BillingFlowParams {
    final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails mSkuDetails;

        @NonNull
        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * The sku and purchase token a subscription change replaces; no flow completes here, so
         * nothing is replaced and they are not kept.
         */
        @NonNull
        public Builder setOldSku(@Nullable String oldSku, @Nullable String purchaseToken) {
            return this;
        }

        @NonNull
        public BillingFlowParams build() {
            // Builds without sku details too, where the library throws IllegalArgumentException.
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
