/*
 * Builds a card-order creation POST for the current account and the cached server. The paymentId
 * comes from the caller's payType code, and for code 206 from the cached game id. Codes 100, 207,
 * 208 and any code not listed add no paymentId, and code 203 also sends paymentType GGCOIN. Every
 * variant sends the cached product id as cardCode, a quantity of 1 and the local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class CreateCardOrderSession extends BillingAbroadHttpSession {

	public CreateCardOrderSession(int payType) {

		DataCache cache = DataCache.getInstance();
		// The game id is parsed before the switch, so a non-numeric cached value throws
		// NumberFormatException even for pay types that never use it.
		int gameId = Integer.valueOf(cache.gameId);
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/points/order/card/create.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", cache.serverId);
		// Example: payType 102 adds paymentId "40", while 100 adds none.
		switch (payType) {
			case 100:
				break;
			case 101:
				addBillingPair("paymentId", "602");
				break;
			case 102:
				addBillingPair("paymentId", "40");
				break;
			case 103:
				addBillingPair("paymentId", "120");
				break;
			case 104:
				addBillingPair("paymentId", "119");
				break;
			case 203:
				addBillingPair("paymentId", "113");
				addBillingPair("paymentType", "GGCOIN");
				break;
			case 204:
				addBillingPair("paymentId", "114");
				break;
			case 205:
				addBillingPair("paymentId", "118");
				break;
			case 206:
				// payment id depends on the game
				if(gameId == 40){
					addBillingPair("paymentId", "1140");
                }else if (gameId == 44) {
					addBillingPair("paymentId", "1146");
				} else if(gameId == 84){
					addBillingPair("paymentId", "1148");
				}else{
					addBillingPair("paymentId", "1240");
				}

				break;
			// Codes 207 and 208 share the empty branch, so like code 100 they send no paymentId.
			case 207:
			case 208:
				break;
			case 209:
				addBillingPair("paymentId", "128");
				break;
			case 210:
				addBillingPair("paymentId", "1051");
				break;
			case 211:
				addBillingPair("paymentId", "341");
				break;
		}
		addBillingPair("cardCode", cache.importParams.productId);
		addBillingPair("number", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}
}
