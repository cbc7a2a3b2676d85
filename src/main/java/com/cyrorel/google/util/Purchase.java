package com.cyrorel.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase JSON, its fields, and the store's signature.
 */
public class Purchase {
	private String mItemType;
	private String mOrderId;
	private String mPackageName;
	private String mSku;
	private long mPurchaseTime;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;
	private boolean mIsAutoRenewing;

	/**
	 * Throws only when the text is not a JSON object; a missing field becomes "", 0 or false
	 * instead of failing.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		// Kept as given so it can be checked against mSignature; re-serialising the parsed object
		// may not give the same text.
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		// "token" wins over "purchaseToken"; with neither present the token is "".
		mToken = o.optString("token", o.optString("purchaseToken"));
		mIsAutoRenewing = o.optBoolean("autoRenewing");
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public boolean isAutoRenewing() {
		return mIsAutoRenewing;
	}

	@Override
	public String toString() {
		// Prints the whole purchase JSON, token included.
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
