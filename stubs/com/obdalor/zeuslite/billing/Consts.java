// Stand-in for the in-app billing client's constants (shaped like the Android Market billing
// sample): only the states and response codes the game and the stand-in BillingService use.
package com.obdalor.zeuslite.billing;

public class Consts {

	/** The state of a purchase. The stand-in never reports one. */
	public enum PurchaseState {
		PURCHASED
	}

	/** The answer to a billing request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}
}
