/*
 * Builds the Google Play save POST from a Purchase's order id, token and developer payload, plus
 * the current aid and the local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlaySaveSession extends BillingAbroadHttpSession {

	public GooglePlaySaveSession(Purchase purchase) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/googleplay/save.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderId", purchase.getOrderId());
		// The token is named purchaseToken here, whereas the consume request sends it as token;
		// this request sends no product id or package name.
		addBillingPair("purchaseToken", purchase.getToken());
		addBillingPair("developerPayload", purchase.getDeveloperPayload());
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}
}
