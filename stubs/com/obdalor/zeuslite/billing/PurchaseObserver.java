// Stand-in for the in-app billing client's PurchaseObserver (shaped like the Android Market
// billing sample): the callbacks an activity overrides, each delivered through the Handler the
// activity gives, so they run on that Handler's thread after the request call has returned.
package com.obdalor.zeuslite.billing;

import android.app.Activity;
import android.os.Handler;

import com.obdalor.zeuslite.billing.BillingService.RequestPurchase;
import com.obdalor.zeuslite.billing.BillingService.RestoreTransactions;
import com.obdalor.zeuslite.billing.Consts.PurchaseState;
import com.obdalor.zeuslite.billing.Consts.ResponseCode;

public abstract class PurchaseObserver {

	private final Handler mHandler;

	/**
	 * The activity is not needed: the stand-in opens no buy page.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
