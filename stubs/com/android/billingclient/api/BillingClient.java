// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api): connects at once
// and answers every request synchronously from an in-process store of owned purchases. Nothing is
// ever paid: a launched purchase flow always ends canceled. Only code in this package (a test helper)
// can put an owned purchase into ownedPurchases and deliver it to purchasesUpdatedListener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // The purchases the player owns (all in-app products). Empty unless a test adds one.
    static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    // The listener of the client built last; purchase updates are reported to it.
    static PurchasesUpdatedListener purchasesUpdatedListener;

    BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases never happen here, so there is nothing to enable.
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            purchasesUpdatedListener = listener;
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
                                          PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            history.add(new PurchaseHistoryRecord(purchase.getSkus(), 1));
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history);
    }

    // Only in-app products are sold here, so the type changes nothing.
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(ownedPurchases));
    }

    // Nobody pays: the flow ends as if the user canceled it, and no purchase is made.
    // The store's purchase screen, which the host shows, names the product; this stand-in's screen
    // completes no purchase.
    public static final String ACTION_PURCHASE = "com.android.billingclient.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        activity.startActivity(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, params.skuDetails.getSku()));
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(token) && ownedPurchases.remove(purchase)) {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), token);
    }
}
