/*
 * Builds the POST to the Amazon purchase consume endpoint on the abroad billing host, sending the
 * current account's aid, the caller's user id and receipt id, and the device's local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class AmazonConsumeSession extends BillingAbroadHttpSession {

	public AmazonConsumeSession(String receiptId, String userId) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/amazon/purchase/consume.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("userId", userId);
		addBillingPair("receiptId", receiptId);
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		// Called once every billing pair has been added.
		buildParamPair();
	}
}
