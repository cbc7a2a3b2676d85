/*
 * Builds a card-order creation POST with paymentId 112 on the plain card create endpoint, sending
 * the aid, the cached server and product ids, a quantity of 1 and the local IP. Unlike the
 * validated MOL order, it sends no currency or amount.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MolOrderPinSession extends BillingAbroadHttpSession {

	public MolOrderPinSession() {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/points/order/card/create.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", cache.serverId);
		addBillingPair("paymentId", "112");
		addBillingPair("cardCode", cache.importParams.productId);
		addBillingPair("number", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
