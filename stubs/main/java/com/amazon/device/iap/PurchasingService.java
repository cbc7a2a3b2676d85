// Stand-in for the Amazon In-App Purchasing SDK: no Appstore; every purchase fails unless a test calls setPaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
	private static PurchasingListener listener;
	private static final Set<String> paidSkus = new HashSet<String>();
	// receiptId -> fulfillment state
	private static final Map<String, FulfillmentResult> receipts = new HashMap<String, FulfillmentResult>();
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

	/** Whether the app reported this receipt fulfilled. */
	public static synchronized boolean isFulfilled(String receiptId) {
		return receipts.get(receiptId) == FulfillmentResult.FULFILLED;
	}

	public static RequestId purchase(String sku) {
		final RequestId requestId = new RequestId();
		final PurchaseResponse response;
		synchronized (PurchasingService.class) {
			if (paidSkus.remove(sku)) {
				String receiptId = "AMZ-" + (++count) + "-" + sku;
				receipts.put(receiptId, FulfillmentResult.UNAVAILABLE);
				response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL,
						new UserData("amzn-user"), new Receipt(receiptId, sku));
			} else {
				response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED,
						new UserData("amzn-user"), null);
			}
		}
		final PurchasingListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (receipts.containsKey(receiptId)) {
			receipts.put(receiptId, result);
		}
	}
}
