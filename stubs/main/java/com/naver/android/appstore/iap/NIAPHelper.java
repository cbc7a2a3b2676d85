// Stand-in for the Naver App Store IAP SDK: no store app; nothing is owned and every payment is cancelled unless a test calls setPaid.
// Each purchase's signature is checked against the public key the app gives, as the SDK does.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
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
	private final String base64PublicKey;
	private boolean initialized;

	public NIAPHelper(Context context, String base64PublicKey) {
		this.base64PublicKey = base64PublicKey;
	}

	// True when the signature is the key's SHA1withRSA signature of the purchase JSON.
	private boolean verified(Purchase purchase) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(purchase.getSignature())) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(purchase.getOriginalPurchaseAsJsonText().getBytes("UTF-8"));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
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
		boolean allVerified = true;
		for (Purchase purchase : list) {
			allVerified &= verified(purchase);
		}
		final boolean ok = allVerified;
		handler.post(new Runnable() {
			public void run() {
				if (ok) {
					listener.onSuccess(list);
				} else {
					listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
				}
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
				if (p != null && verified(p)) {
					listener.onSuccess(p);
				} else if (p != null) {
					listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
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

	/**
	 * Does nothing in this stub, while the SDK's call leads the user to install or update the
	 * NAVER APPSTORE.
	 */
	public void updateOrInstallAppstore(Activity activity) {
	}

	/**
	 * Always false in this stub, since no store screen is started; the SDK's call handles its
	 * payment screen's result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void terminate() {
		initialized = false;
	}
}
