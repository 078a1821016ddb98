/*
 * Builds an in-app purchase receipt as a JSON string holding the app's signature hash, the store
 * name and the store-specific fields as Base64. Static factories fill those fields for each store,
 * and toString hands out the result.
 */
package com.vallalix.android.publishing;

import android.util.Base64;

import com.vallalix.android.common.SignatureHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PGIAPReceipt {

    private String receiptString;

    protected PGIAPReceipt(String store, JSONObject extra) {
        try {
            // The store fields are JSON-encoded and then Base64-encoded without line breaks, so
            // the data value is a single line; JSON errors become unchecked exceptions.
            receiptString = new JSONObject()
                .put("binsig", SignatureHelper.getSignatureHash(PGConnector.getApplication()))
                .put("store", store)
                .put("data", Base64.encodeToString(extra.toString().getBytes(), Base64.NO_WRAP))
                .toString();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static PGIAPReceipt createAmazonReceipt(String userId, String purchaseToken) {
        try {
            return new PGIAPReceipt("amazon", new JSONObject()
                .put("userId", userId)
                .put("purchaseToken", purchaseToken.replace("\n", "")));
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static PGIAPReceipt createGoogleIABv3Receipt(String purchaseData, String dataSignature) {
        try {
            JSONObject json = new JSONObject(purchaseData);
            // optString gives an empty string when orderId is absent, so only unparseable purchase
            // data throws.
            String orderId = json.optString("orderId");
            return createGoogleReceipt(purchaseData, dataSignature, orderId);
        } catch (JSONException ex) {
            throw new RuntimeException("Failed to extract orderId from IABv3 INAPP_PURCHASE_DATA", ex);
        }
    }

    public static PGIAPReceipt createGoogleReceipt(String inapp_signed_data,
                                                   String inapp_signature,
                                                   String orderId) {
        try {
            return new PGIAPReceipt("google", new JSONObject()
                .put("inapp_signed_data", inapp_signed_data)
                .put("inapp_signature", inapp_signature)
                .put("orderId", orderId));
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toString() {
        return receiptString;
    }

}
