/*
 * Posts to the same points order endpoint as the Snail coin order request, with aid, cached server
 * id, client IP and payment id 131 in place of 124; buildParamPair runs after all four pairs are
 * added.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 创建闪玩币订单
 * 
 */
public class SnailWebOrderSession extends BillingAbroadHttpSession {

	public SnailWebOrderSession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/points/order/create.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// aid
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// serverId
		addBillingPair("serverId", dataCache.serverId);
		// 支付方式ID
		addBillingPair("paymentId", "131");
		// 客户端IP
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
