// Stand-in for the Amazon In-App Purchasing SDK: no Appstore; every purchase fails unless a test calls setPaid.
// Purchases are made by the Amazon user signed in on the device (signinhost.SignInAccounts, as Login with Amazon).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.HashSet;
import java.util.Set;

import signinhost.SignInAccounts;

public final class PurchasingService {
	private static PurchasingListener listener;
	private static final Set<String> paidSkus = new HashSet<String>();
	private static int count;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/** A test's own call: the next purchase of this SKU goes through. */
	public static synchronized void setPaid(String sku) {
		paidSkus.add(sku);
	}

	public static void purchase(String sku) {
		final PurchaseResponse response;
		Bundle user = SignInAccounts.get("amazon");
		synchronized (PurchasingService.class) {
			if (user != null && paidSkus.remove(sku)) {
				response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
						new UserData(user.getString(SignInAccounts.ID)), new Receipt("AMZ-" + (++count) + "-" + sku));
			} else {
				response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, null);
			}
		}
		final PurchasingListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onPurchaseResponse(response);
			}
		});
	}

	/**
	 * This is empty here; the real SDK reports the fulfillment to Amazon.
	 */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
	}
}
