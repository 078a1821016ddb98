/* Stand-in for the in-app billing sample's service (no store here): billing is
 * supported for "inapp" and "subs"; a purchase is unpaid (user canceled) unless a
 * test calls setPurchasesGoThrough(true), then it is recorded in PurchaseDatabase. */
package com.InAppBilling;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the sample's class, this is not an Android Service and binds to no store. The context is
 * kept only for PurchaseDatabase.
 */
public class BillingService {
	private static final String TAG = "BillingService";

	private static volatile boolean sPurchasesGoThrough = false;

	private Context mContext;

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
		RestoreTransactions() {
		}
	}

	public BillingService() {
	}

	/* For tests only: let purchases through (true) or answer them unpaid (false, the default). */
	public static void setPurchasesGoThrough(boolean goThrough) {
		sPurchasesGoThrough = goThrough;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return checkBillingSupported("inapp");
	}

	public boolean checkBillingSupported(String type) {
		final boolean supported = "inapp".equals(type) || "subs".equals(type);
		Log.i(TAG, "checkBillingSupported: " + type + " " + supported);
		ResponseHandler.checkBillingSupportedResponse(supported, type);
		return true;
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId);
		final long purchaseTime = System.currentTimeMillis();
		if (!sPurchasesGoThrough) {
			Log.i(TAG, "requestPurchase: " + productId + " not paid");
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
			ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, productId, 0,
					purchaseTime, developerPayload);
			return true;
		}
		if (mContext == null) {
			Log.w(TAG, "requestPurchase: no context set");
			return false;
		}
		Log.i(TAG, "requestPurchase: " + productId + " purchased");
		ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
		final PurchaseDatabase db = new PurchaseDatabase(mContext);
		try {
			db.recordPurchase(productId, purchaseTime);
		} finally {
			db.close();
		}
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
				purchaseTime, developerPayload);
		return true;
	}

	public boolean restoreTransactions() {
		Log.i(TAG, "restoreTransactions");
		// The sample sends a restore request and the store replays each owned purchase. Here only
		// RESULT_OK comes back, with no purchase replayed.
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		Log.i(TAG, "unbind");
	}
}
