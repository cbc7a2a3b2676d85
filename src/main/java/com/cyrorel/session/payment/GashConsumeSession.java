/*
 * Builds the POST to the Gash consume endpoint, sending the caller's token and rrn with the cached
 * order number as coid; it adds no account aid or client IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

public class GashConsumeSession extends BillingAbroadHttpSession {

	public GashConsumeSession(String token, String rrn) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/gash/consume.post", projectServer);
		setAddress(address);

		addBillingPair("token", token);
		addBillingPair("coid", cache.importParams.order);
		addBillingPair("rrn", rrn);
		buildParamPair();
	}
}
