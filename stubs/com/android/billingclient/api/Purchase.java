// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): an owned purchase of one
// or more products. Only code in this package (a test helper) can create one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final ArrayList<String> skus;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(List<String> skus, String purchaseToken, int purchaseState) {
        if (purchaseToken == null) {
            throw new IllegalArgumentException("purchaseToken is required");
        }
        this.skus = new ArrayList<>(skus);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
