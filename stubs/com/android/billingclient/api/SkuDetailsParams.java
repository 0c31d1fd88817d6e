// Stand-in for Play Billing 3.x (com.android.billingclient.api): the skus and type of a details query.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The skus and the sku type whose store details are asked for.
 */
public class SkuDetailsParams {
    List<String> mSkus;
    String mType;

    private SkuDetailsParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            mParams.mSkus = skusList;
            return this;
        }

        @NonNull
        public Builder setType(@NonNull String type) {
            mParams.mType = type;
            return this;
        }

        @NonNull
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
