// Stand-in for the Play Store's in-app billing service (test scope): nothing is owned and every buy is cancelled unless a test calls setPurchase.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Application app;
	// SKU -> the signature the test gives its purchase (or null)
	private final Map<String, String> payable = new HashMap<String, String>();
	// purchase token -> {type, json, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private String pendingSku, pendingType, pendingPayload;
	private int orderCount;

	private PlayStoreStandIn(Application app) {
		this.app = app;
	}

	/** Puts the store on the device: its billing service resolves and binds to this object. */
	public static PlayStoreStandIn install(Application app) {
		PlayStoreStandIn store = new PlayStoreStandIn(app);
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND_ACTION));
		Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, store);
		return store;
	}

	/** The test's own call: the user pays for the next buy of this SKU; the purchase carries the given signature. */
	public synchronized void setPurchase(String sku, String signature) {
		payable.put(sku, signature);
	}

	public synchronized int ownedCount() {
		return owned.size();
	}

	/** Plays the buy screen the activity started: paid when the test set it, else the user cancels. */
	public void finishBuyScreen(Activity activity) throws Exception {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		Intent data = new Intent();
		int resultCode;
		synchronized (this) {
			if (pendingSku != null && payable.containsKey(pendingSku)) {
				String signature = payable.remove(pendingSku);
				String token = "token-" + (++orderCount) + "-" + pendingSku;
				JSONObject json = new JSONObject();
				json.put("orderId", "GPA.0000-" + orderCount);
				json.put("packageName", app.getPackageName());
				json.put("productId", pendingSku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", pendingPayload);
				json.put("purchaseToken", token);
				if ("subs".equals(pendingType)) {
					json.put("autoRenewing", true);
				}
				owned.put(token, new String[]{pendingType, json.toString(), signature});
				data.putExtra("RESPONSE_CODE", 0);
				data.putExtra("INAPP_PURCHASE_DATA", json.toString());
				// The signature is whatever the test passed, not a signature of the purchase data
				// as the Play Store gives it.
				data.putExtra("INAPP_DATA_SIGNATURE", signature);
				resultCode = Activity.RESULT_OK;
			} else {
				data.putExtra("RESPONSE_CODE", 1);
				resultCode = Activity.RESULT_CANCELED;
			}
			pendingSku = null;
		}
		shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		for (String[] p : owned.values()) {
			if (p[1].contains("\"productId\":\"" + sku + "\"")) {
				b.putInt("RESPONSE_CODE", 7);
				return b;
			}
		}
		pendingSku = sku;
		pendingType = type;
		pendingPayload = developerPayload;
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buy, 0));
		return b;
	}

	/**
	 * Ignores the continuation token and puts every owned item in one bundle, with no
	 * INAPP_CONTINUATION_TOKEN; the Play Store splits long lists into pages and names the next
	 * page there.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
		for (String[] p : owned.values()) {
			if (p[0].equals(type)) {
				try {
					skus.add(new JSONObject(p[1]).getString("productId"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				data.add(p[1]);
				sigs.add(p[2]);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		String[] p = owned.get(purchaseToken);
		if (p == null || !"inapp".equals(p[0])) {
			return 8;
		}
		owned.remove(purchaseToken);
		return 0;
	}
}
