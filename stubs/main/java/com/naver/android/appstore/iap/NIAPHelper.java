// Stand-in for the Naver App Store IAP SDK: no store app; nothing is owned and every payment is cancelled unless a test calls setPaid.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NIAPHelper {
	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType error);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType error);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType error);

		void onCancel();
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType error);
	}

	// product code -> the signature the test gives its purchase (or null)
	private static final Map<String, String> paidProducts = new HashMap<String, String>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static long sequence;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean initialized;

	public NIAPHelper(Context context, String base64PublicKey) {
	}

	/** A test's own call: the next payment of this product goes through, carrying the given signature. */
	public static synchronized void setPaid(String productCode, String signature) {
		paidProducts.put(productCode, signature);
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		initialized = true;
		handler.post(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> list;
		synchronized (NIAPHelper.class) {
			list = new ArrayList<Purchase>(owned);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onSuccess(list);
			}
		});
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
			final RequestPaymentListener listener) {
		Purchase purchase = null;
		synchronized (NIAPHelper.class) {
			if (paidProducts.containsKey(productCode)) {
				String signature = paidProducts.remove(productCode);
				try {
					JSONObject json = new JSONObject();
					json.put("paymentSeq", "NV" + (++sequence));
					json.put("productCode", productCode);
					json.put("nonce", System.nanoTime());
					json.put("developerPayload", developerPayload);
					purchase = new Purchase(json.toString(), signature);
					owned.add(purchase);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		final Purchase p = purchase;
		handler.post(new Runnable() {
			public void run() {
				if (p != null) {
					listener.onSuccess(p);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean removed;
		synchronized (NIAPHelper.class) {
			removed = owned.remove(purchase);
		}
		handler.post(new Runnable() {
			public void run() {
				if (removed) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
				}
			}
		});
	}

	public void updateOrInstallAppstore(Activity activity) {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void terminate() {
		initialized = false;
	}
}
