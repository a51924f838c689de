// Stand-in for Google Play Billing's QueryPurchaseHistoryParams (com.android.billingclient.api): the
// parameters of a purchase history query.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

    private QueryPurchaseHistoryParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        // Only in-app products are sold here, so the type changes nothing.
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
