// Stand-in for Google Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): one entry of
// the purchase history, its products and quantity.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryRecord {
    private final List<String> products;
    private final int quantity;

    PurchaseHistoryRecord(List<String> products, int quantity) {
        this.products = new ArrayList<>(products);
        this.quantity = quantity;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public int getQuantity() {
        return quantity;
    }
}
