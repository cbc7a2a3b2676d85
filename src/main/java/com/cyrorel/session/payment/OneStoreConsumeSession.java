/*
 * Builds a request to the abroad host's onestore consume endpoint. All four values come straight
 * from the caller: the order id, application id, transaction id and signed transaction data, sent
 * as orderId, appid, txid and signdata before buildParamPair runs.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/**
 * 存储交易数据给服务器端，让其提交交易订单号给服务器操作<BR>
 */
public class OneStoreConsumeSession extends BillingAbroadHttpSession {

	public OneStoreConsumeSession(String applicationId, String orderId, String transactionId, String transactionData) {

		DataCache dataCache = DataCache.getInstance();
		String address = String.format("%s/json/payment/onestore/consume.post", dataCache.hostParams.hostAbroad);
		setAddress(address);

		// 订单号
		addBillingPair("orderId", orderId);
		// 商户应用唯一识别ID
		addBillingPair("appid", applicationId);
		// 交易流水号，唯一识别ID
		addBillingPair("txid", transactionId);
		// 交易验证的时间签名信息
		addBillingPair("signdata", transactionData);

		buildParamPair();
	}

}
