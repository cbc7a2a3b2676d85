/*
 * Builds a validated card-order creation POST with paymentId 112. Beyond the fields of the plain
 * card order, it carries the cached product currency and price as currency and amount.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MolOrderSession extends BillingAbroadHttpSession {

	public MolOrderSession() {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/points/order/card/validate/create.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", cache.serverId);
		addBillingPair("paymentId", "112");
		addBillingPair("cardCode", cache.importParams.productId);
		// Currency and price are read from the cached import parameters when the session is built,
		// so they must be set first.
		addBillingPair("currency", cache.importParams.productCurrency);
		addBillingPair("amount", cache.importParams.productPrice);
		addBillingPair("number", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
