/*
 * Builds the POST to the Amazon purchase save endpoint, pairing the caller's receipt id and user
 * id with the current account's aid and the cached order number; it sends no client IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

public class AmazonSaveSession extends BillingAbroadHttpSession {

	public AmazonSaveSession(String receiptId, String userId) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/amazon/purchase/save.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// The order number is read from the cached import parameters, so they must be filled in
		// before this session is built.
		addBillingPair("orderId", cache.importParams.order);
		addBillingPair("userId", userId);
		addBillingPair("receiptId", receiptId);
		
		buildParamPair();
	}
}
