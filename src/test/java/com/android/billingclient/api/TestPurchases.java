package com.android.billingclient.api;

import java.util.Collections;

/** Test code only: makes the billing stand-in report a paid purchase, as the store would. */
public class TestPurchases {
	public static void pay(String sku, String token) {
		Purchase purchase = new Purchase(Collections.singletonList(sku), token, Purchase.PurchaseState.PURCHASED);
		BillingClient.ownedPurchases.add(purchase);
		BillingClient.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
				Collections.singletonList(purchase));
	}

	public static boolean owns(String token) {
		for (Purchase purchase : BillingClient.ownedPurchases) {
			if (purchase.getPurchaseToken().equals(token)) {
				return true;
			}
		}
		return false;
	}
}
