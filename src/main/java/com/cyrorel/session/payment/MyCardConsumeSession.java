/*
 * Builds the MyCard consume POST from the current account's aid, the cached order number and the
 * local IP, all read from shared state when the session is built.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MyCardConsumeSession extends BillingAbroadHttpSession {

	public MyCardConsumeSession() {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/mycard/consume.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderNo", cache.importParams.order);
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
