/*
 * Builds the Google Play pre-purchase POST for the current account, taking the package name from
 * the running engine's context and the product id from the cached import parameters.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlayOrderSession extends BillingAbroadHttpSession {

	public GooglePlayOrderSession() {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/googleplay/prepurchase.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("packageName", MyEngine.getEngine().getContext().getPackageName());
		addBillingPair("productId", cache.importParams.productId);
		// The cached server id is sent under the name teamId here, while the other order sessions
		// send it as serverId.
		addBillingPair("teamId", cache.serverId);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}
}
