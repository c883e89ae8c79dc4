// Stand-in for the in-app billing client's BillingService (shaped like the Android Market billing
// sample), with no store behind it: billing reports supported, every purchase request is answered
// RESULT_USER_CANCELED (nothing is ever paid or delivered), and restoring transactions answers
// RESULT_OK with nothing restored. A plain class, not an Android Service.
package com.obdalor.zeuslite.billing;

import android.content.Context;

import com.obdalor.zeuslite.billing.Consts.ResponseCode;

public class BillingService {

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	/**
	 * Nothing needs the context: there is no service to bind.
	 */
	public void setContext(Context context) {
	}

	/**
	 * @return true: the request was sent; onBillingSupported(true) follows
	 */
	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	/**
	 * @return true: the request was sent; onRequestPurchaseResponse(RESULT_USER_CANCELED) follows
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	/**
	 * onRestoreTransactionsResponse(RESULT_OK) follows, and no purchase state change.
	 */
	public void restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_OK);
	}

	public void unbind() {
	}
}
