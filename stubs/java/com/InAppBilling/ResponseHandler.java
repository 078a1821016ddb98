/* Stand-in for the in-app billing sample's response dispatcher (no billing service here):
 * one registered observer receives the answers of BillingService; with none, answers are dropped. */
package com.InAppBilling;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse(boolean supported, String type) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postBillingSupported(supported, type);
		}
	}

	static void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * The sample also updates the purchase database here on a background thread. In this stub only
	 * BillingService.requestPurchase records purchases, and this method just forwards.
	 */
	static void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			int quantity, long purchaseTime, String developerPayload) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
					developerPayload);
		}
	}
}
