/*
 * Connects the game's in-app products to Google Play Billing. initInApp starts a BillingClient,
 * and only after setup succeeds does it keep the client, load product details for the given ids,
 * mark products found in purchase history as active and hand the product list to the game. Each
 * checkPurchases call first delivers purchases queued before gameIsReady. It then queries current
 * purchases, but only while purchaseSynced is false, and stores their tokens. onPurchasesUpdated
 * and the end of initInApp clear that flag so the next checkPurchases queries again. buyItem and
 * consumeProduct work through the stored client and the cached product details.
 */
package de.prilanor.billingserviceGoogle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InappProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CBillingService implements PurchasesUpdatedListener {

	/**
	 * True once current purchases have been queried. Cleared again by a successful purchase update
	 * or by the end of the initInApp chain.
	 */
	boolean purchaseSynced = false;
	Object lock = new Object();
	/**
	 * Filled from the product details response in the same order as inappSKUDetailList, one entry
	 * per returned product.
	 */
	Vector<InappProductInfo> inappList = new Vector<InappProductInfo>();
	Vector<SkuDetails> inappSKUDetailList = new Vector<SkuDetails>();
	/**
	 * Holds products found owned before gameIsReady was called, so the game is not notified too
	 * early.
	 */
	ArrayList<InappProductInfo> purchaseQueue = new ArrayList<>();

	static GameActivity mainGame;
	private boolean gameReady = false;
	/**
	 * Stays null until billing setup reports OK, so isActive and the null checks here depend on
	 * setup having succeeded.
	 */
	BillingClient billingClient = null;


	public CBillingService(GameActivity game) {
		super();
		mainGame = game;
	}


	public void gameIsReady() {
		gameReady = true;
	}
	public void onDestroy() {

	}


	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();

		// The purchases in this update are not read here. Marking the state stale makes the next
		// checkPurchases pick them up through a fresh query.
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			purchaseSynced = false;
		}
	}
	/**
	 * Launches the purchase screen only when cached details match the id exactly. An unknown id,
	 * or details not loaded yet, launches nothing, and any exception is swallowed.
	 */
	public void buyItem(String productid) {
		if (billingClient==null)
			return;
		try {
			for (SkuDetails p : inappSKUDetailList) {
				if (p.getSku().compareTo(productid) == 0) {

					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(p)
							.build();

					billingClient.launchBillingFlow(mainGame, billingFlowParams);
					return;
				}
			}
		}catch(Exception ignored) {

		}

	}
	public void onResume() {

	}
	public void checkPurchases() {
		if (!isActive()) return;

		// Queued items go to the game in queue order, and only after gameIsReady.
		if (!purchaseQueue.isEmpty() && gameReady) {
			for (InappProductInfo p : purchaseQueue)
				mainGame.onInappItemPurchased(p);

			purchaseQueue.clear();
		}

		if (purchaseSynced) return;
		// The flag is set before the asynchronous query is started, so repeated calls issue no
		// further queries until something clears it.
		purchaseSynced = true;

		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
														 List<Purchase> purchaseList) {

						for (Purchase p  : purchaseList) {
							// Pending or otherwise unfinished purchases are skipped.
							if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
								continue;
							for (InappProductInfo ip : inappList) {
								ArrayList<String> skus = p.getSkus();
								if (!skus.isEmpty()) {
									// Only the first SKU of a purchase is compared with each known
									// product id.
									if (ip.productId.compareTo(skus.get(0)) == 0) {
										ip.isActive = true;
										ip.token = p.getPurchaseToken();

										// Before the game is ready the product is queued, and the
										// next checkPurchases after gameIsReady delivers it.
										if (!gameReady)
											purchaseQueue.add(ip);
										else {
											mainGame.onInappItemPurchased(ip);
										}

									}
								}
							}
						}
					}
				}
		);

	}
	/**
	 * skuList is kept for the details query made after setup. The client is assigned only if setup
	 * succeeds, so a failed setup leaves isActive false.
	 */
	public void initInApp(ArrayList<String> productIds) {

		skuList = productIds;
		final BillingClient ibillingClient =
				BillingClient.newBuilder(mainGame).setListener(this).enablePendingPurchases().build();

		ibillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

					billingClient = ibillingClient;

					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

					billingClient.querySkuDetailsAsync(params.build(),
							new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(BillingResult billingResult,
																 List<SkuDetails> skuDetailsList) {

									if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

										for (SkuDetails p : skuDetailsList) {
											InappProductInfo ip = new InappProductInfo();
											ip.name = p.getTitle();
											ip.productId = p.getSku();
											ip.price = p.getPrice();
											inappSKUDetailList.add(p);
											inappList.add(ip);
										}
									}

									// The history query runs even when the details query failed.
									// In that case inappList may be empty and nothing gets marked.
									QueryPurchaseHistoryParams.Builder holder = QueryPurchaseHistoryParams.newBuilder();
									holder.setProductType(BillingClient.SkuType.INAPP);

									billingClient.queryPurchaseHistoryAsync(holder.build(),
																			new PurchaseHistoryResponseListener() {
										@Override
										public void onPurchaseHistoryResponse(BillingResult billingResult,
																			  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
											if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList!=null) {
												for (PurchaseHistoryRecord p : purchaseHistoryRecordList) {

													List<String> skus = p.getProducts();
													int quantity = p.getQuantity();

													if (skus == null)
														continue;
													for (String sku : skus) {

														// Any record with a positive quantity marks every
														// listed product active. No token is stored here;
														// tokens come from checkPurchases.
														if (quantity > 0) {

															for (InappProductInfo ip : inappList) {
																if (ip.productId.compareTo(sku) == 0) {
																	ip.isActive = true;
																}
															}
														}
													}
												}
											}
											// The game receives the list whatever the history
											// result was. Clearing purchaseSynced makes the next
											// checkPurchases query current purchases and fill in
											// tokens.
											mainGame.onGetInAppProductInfoResult(inappList);
											purchaseSynced =false;
										}
									});
								}
							});
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});

	}

	ArrayList<String> skuList;

	/**
	 * Consumes using the token that checkPurchases stored. The response is ignored, and any
	 * exception, including one from a null client before setup, is caught and dropped.
	 */
	public void consumeProduct(InappProductInfo inappProduct) {
		try {
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(inappProduct.token)
							.build();

			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				}
			};
			billingClient.consumeAsync(consumeParams, listener);
		}catch(Exception e) {

		}
	}

	public boolean isActive() {
		return (billingClient !=null);
	}
}
