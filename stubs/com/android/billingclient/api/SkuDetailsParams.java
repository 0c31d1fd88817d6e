// Stand-in for Play Billing 3.x (com.android.billingclient.api): the skus and type of a details query.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The stand-in store has no catalogue, so it answers every details query with no details and keeps
 * nothing of the query.
 */
public class SkuDetailsParams {
    private SkuDetailsParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            return this;
        }

        @NonNull
        public Builder setType(@NonNull String type) {
            return this;
        }

        @NonNull
        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
