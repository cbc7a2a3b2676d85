/*
 * Sends the same four Naver purchase fields as the consume request (order id from the developer
 * payload, payment sequence, nonce as text and client IP), but to the nstore verify endpoint of
 * the abroad host. All pairs are added first and buildParamPair is called last.
 */
package com.cyrorel.session.payment;

import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * NAVER存储交易数据给服务器端，让其提交交易订单号给服务器操作<BR>
 */
public class NaverSaveSession extends BillingAbroadHttpSession {

	public NaverSaveSession(Purchase purchase) {

		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/nstore/verify.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// 订单号
		addBillingPair("orderId", purchase.getDeveloperPayload());
		// 支付序列号
		addBillingPair("paymentSeq", purchase.getPaymentSeq());
		// 令牌
		addBillingPair("nonce", String.valueOf(purchase.getNonce()));
		// 客户端IP
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}
}
