package com.cyrorel.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3) for the payment pages: binds the Play Store's billing
 * service, reads owned items, runs the buy intent, verifies each purchase's signature with the
 * game's public key and consumes. Every listener is called on the main thread.
 */
public class IabHelper {
	private static final String TAG = "@CyroRel.IabHelper";

	// Play Store response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	// Keys of the service's bundles and intents
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String VENDING_PACKAGE = "com.android.vending";

	private static final int API_VERSION = 3;

	/**
	 * flagStartAsync throws this when an operation is already running. Only one purchase flow,
	 * inventory query or consume can run at a time.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private boolean mDisposeAfterAsync = false;
	private boolean mSubscriptionsSupported = false;
	/**
	 * Guarded by this. flagStartAsync, flagEndAsync and disposeWhenFinished read and change it
	 * under that lock.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	private Context mContext;
	private String mPackageName;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private String mSignatureBase64;
	/**
	 * Results from worker threads are posted through this handler to the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// Pending purchase flow
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The helper keeps only the application context, not the calling activity.
		mContext = ctx.getApplicationContext();
		mPackageName = mContext.getPackageName();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and checks that in-app billing (and whether
	 * subscriptions) are supported. Without a store the result is BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Setup runs once. A second call throws, even after a failed setup has been retried.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// If the helper was disposed before the connection arrived, the listener is never
				// called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				String packageName = mPackageName;
				try {
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					// When in-app billing is unsupported, mSetupDone stays false, so every later
					// operation throws from checkSetupDone.
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// Missing subscription support does not fail setup. It only makes subscription
					// purchases fail later.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
							ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					logDebug("Subscriptions supported: " + mSubscriptionsSupported);
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// If no service resolves, bindService is not attempted, and the listener is called
		// directly from this call.
		if (services != null && !services.isEmpty()
				&& mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			logDebug("Binding to the billing service.");
		} else {
			// The connection is cleared so that dispose does not unbind a connection that was
			// never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds the service now, or once the running asynchronous operation has finished. */
	public void disposeWhenFinished() {
		// This check uses the same lock as flagEndAsync. An operation ending at the same moment
		// either sees mDisposeAfterAsync or finishes before the check.
		synchronized (this) {
			if (mAsyncInProgress) {
				mDisposeAfterAsync = true;
				return;
			}
		}
		dispose();
	}

	private void dispose() {
		mSetupDone = false;
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("Service was not bound: " + e);
			}
		}
		// From here on, checkNotDisposed makes every public operation throw. Worker threads that
		// are still running skip their listener.
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Asks the store for the buy intent of one SKU and starts it; the result arrives through
	 * {@link #handleActivityResult}, which the caller's activity must hand on.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		// The async flag is already set, so every early return below must call flagEndAsync first.
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
					"Subscriptions are not available."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, itemType, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// These are stored before the store UI starts, so handleActivityResult can match the
			// result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			flagEndAsync();
			int code = e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION : IABHELPER_SEND_INTENT_FAILED;
			listener.onIabPurchaseFinished(new IabResult(code, "Failed to start the purchase: " + e), null);
		}
	}

	/**
	 * Reads the result of the purchase flow. Returns false when the request code is not the
	 * purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared at once, so a second result with the same code returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The async flag ends here, not when the flow starts. No query or consume can begin while
		// the store UI is open.
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// If RESPONSE_CODE is absent from the extras, the response code counts as OK.
		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// The purchase is parsed before verification so the message can name the SKU. A failed
			// check still passes the parsed purchase along with a failure result.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Reads the owned in-app items, and the owned subscriptions when the store supports them, on
	 * a worker thread. The SKU lists name items to describe; no caller reads descriptions, so they
	 * are not fetched.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// Each query runs on its own thread, since the service calls block.
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = new Inventory();
				try {
					int r = queryPurchases(inv, ITEM_TYPE_INAPP);
					// Subscriptions are read only when the in-app read succeeded and setup found
					// subscriptions supported.
					if (r == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						r = queryPurchases(inv, ITEM_TYPE_SUBS);
					}
					if (r != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(r, "Error refreshing inventory (querying owned items).");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// The flag ends before the listener is posted, so the listener can start another
				// operation straight away.
				flagEndAsync();
				final IabResult result_f = result;
				final Inventory inv_f = inv;
				if (!mDisposed) {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onQueryInventoryFinished(result_f, inv_f);
						}
					});
				}
			}
		}).start();
	}

	// Pages through the owned items of one type; purchases with a bad signature are left out.
	private int queryPurchases(Inventory inv, String itemType) throws Exception {
		String continueToken = null;
		// Pages are read until the continuation token is empty. Every page adds to the same
		// inventory.
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mPackageName, itemType, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// Entry i of each list belongs to the same purchase.
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
					Purchase purchase = new Purchase(itemType, purchaseData, signature);
					// A missing token is only logged. The purchase is still added, but
					// consumeAsync will refuse it with MISSING_TOKEN.
					if (TextUtils.isEmpty(purchase.getToken())) {
						logDebug("Purchase token is missing: " + purchaseData);
					}
					inv.addPurchase(purchase);
				} else {
					Log.w(TAG, "Purchase signature verification failed; not added: " + purchaseData);
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes an owned in-app item on a worker thread so it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// Only in-app items can be consumed. Subscriptions always get INVALID_CONSUMPTION.
				if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
					result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
							"Items of type '" + purchase.getItemType() + "' can't be consumed.");
				} else if (TextUtils.isEmpty(purchase.getToken())) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "Can't consume " + purchase.getSku() + ". No token.");
				} else {
					try {
						int response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					} catch (Exception e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
								"Remote exception while consuming. PurchaseInfo: " + purchase);
					}
				}
				flagEndAsync();
				final IabResult result_f = result;
				if (!mDisposed) {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onConsumeFinished(purchase, result_f);
						}
					});
				}
			}
		}).start();
	}

	/** True when the signature is the game key's SHA1withRSA signature of the purchase JSON. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Empty data, an empty key or an empty signature gives false without throwing. So does any
		// exception during the check.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes received, so the JSON must not be parsed
			// and re-serialized before this check.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	public static String getResponseDesc(int code) {
		String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		// Helper codes map to index -1000 - code. For example, -1003 gives index 3, which is
		// "-1003:Purchase signature verification failed". Codes below -1010 fall outside the
		// table.
		if (code <= -1000) {
			int index = -1000 - code;
			return index >= 0 && index < helper.length ? helper[index] : code + ":Unknown IAB Helper Error";
		}
		// Store codes 0 to 8 index the table directly. Any other value, including -999 to -1,
		// gives "code:Unknown".
		return code >= 0 && code < store.length ? store[code] : code + ":Unknown";
	}

	private int getResponseCodeFromBundle(Bundle b) {
		// A missing RESPONSE_CODE, or a null bundle, counts as OK. A Long is narrowed to int, and
		// any other type is BAD_RESPONSE.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	private int getResponseCodeFromIntent(Intent i) {
		return getResponseCodeFromBundle(i.getExtras());
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Synchronized, so the check and the set happen as one step and two threads cannot both start
	 * an operation.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private void flagEndAsync() {
		boolean dispose;
		synchronized (this) {
			mAsyncOperation = "";
			mAsyncInProgress = false;
			dispose = mDisposeAfterAsync;
		}
		if (dispose) {
			// The deferred dispose runs on the main thread. The mDisposed check stops it from
			// disposing twice.
			mHandler.post(new Runnable() {
				public void run() {
					if (!mDisposed) {
						dispose();
					}
				}
			});
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
