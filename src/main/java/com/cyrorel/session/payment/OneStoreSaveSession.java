/*
 * Posts the caller's OneStore application id, transaction id and signed transaction data to the
 * abroad host's onestore verify endpoint. Unlike the consume request it sends no order id;
 * buildParamPair runs after the three pairs are added.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/**
 * 存储交易数据给服务器端，让其提交交易订单号给服务器操作<BR>
 */
public class OneStoreSaveSession extends BillingAbroadHttpSession {

	public OneStoreSaveSession(String applicationId, String transactionId, String transactionData) {

		DataCache dataCache = DataCache.getInstance();
		String address = String.format("%s/json/payment/onestore/verify.post", dataCache.hostParams.hostAbroad);
		setAddress(address);

		// 商户应用唯一识别ID
		addBillingPair("appid", applicationId);
		// 交易流水号，唯一识别ID
		addBillingPair("txid", transactionId);
		// 交易验证的时间签名信息
		addBillingPair("signdata", transactionData);

		buildParamPair();
	}
}
