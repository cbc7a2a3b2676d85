/*
 * Builds the Google Play subscription purchase POST from the Purchase's token and order id, the
 * caller's product id, change value and cancelled flag, and the engine's package name plus the
 * cached server and role ids.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.base.BillingAbroadHttpSession;

public class GoogleSubsPurchaseSession extends BillingAbroadHttpSession {

	public GoogleSubsPurchaseSession(Purchase purchase, String productId, int cancelled, String change) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/googleplay/subs/purchase.post", projectServer);
		setAddress(address);
		
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("packageName", MyEngine.getEngine().getContext().getPackageName());
		addBillingPair("productId", productId);
		addBillingPair("purchaseToken", purchase.getToken());
		addBillingPair("orderId", purchase.getOrderId());
		addBillingPair("serverId", cache.serverId);
		addBillingPair("roleId", cache.roleId);
		addBillingPair("change", change);
		// cancelled is sent as its decimal string, so 1 becomes "1"; this request adds no client
		// IP.
		addBillingPair("cancelled", String.valueOf(cancelled));
		
		buildParamPair();
	}
}
