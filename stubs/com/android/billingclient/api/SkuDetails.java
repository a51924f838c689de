// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): a product on sale,
// titled with its id and with no price known (an empty string).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
