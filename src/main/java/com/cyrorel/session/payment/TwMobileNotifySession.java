/*
 * Sends an order notification to the abroad host's twm notify endpoint, passing the caller's user
 * id, transaction number and extra info through unchanged as billing pairs, then calls
 * buildParamPair.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/**
 * 通知订单
 * 
 */
public class TwMobileNotifySession extends BillingAbroadHttpSession {

	public TwMobileNotifySession(String userId,String transNo,String extraInfo) {

		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/twm/notify.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// 用户ID
		addBillingPair("userId", userId);
		//订单号
		addBillingPair("transNo", transNo);
		//额外信息
		addBillingPair("extraInfo", extraInfo);

		buildParamPair();
	}

}
