// Stand-in for the in-app billing client's ResponseHandler (shaped like the Android Market
// billing sample): holds the one registered PurchaseObserver and passes it the answers of the
// stand-in BillingService. There is no purchase-state dispatch, so nothing can report a purchase.
package com.obdalor.zeuslite.billing;

import com.obdalor.zeuslite.billing.BillingService.RequestPurchase;
import com.obdalor.zeuslite.billing.BillingService.RestoreTransactions;
import com.obdalor.zeuslite.billing.Consts.ResponseCode;

public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	// Answers that come while no observer is registered are dropped.

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) sPurchaseObserver.postBillingSupported(supported);
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
	}
}
