/* Stand-in for the in-app billing sample's constants (no billing service here):
 * only the two enums the activity uses. */
package com.InAppBilling;

public class Consts {
	private Consts() {
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
