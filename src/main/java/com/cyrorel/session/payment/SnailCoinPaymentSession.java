/*
 * Submits a Snail coin top-up to the abroad web host for a caller-given transaction id and payment
 * password. It extends HttpSession, adds aid, txid and payPassword through addParam, sets no HTTP
 * method itself and does not call buildParamPair.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpSession;

/**
 * 发起闪玩币充值
 * 
 */
public class SnailCoinPaymentSession extends HttpSession {

	public SnailCoinPaymentSession(String txid, String password) {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/api/snailcoins/transaction/top", dataCache.hostParams.hostAbroadWeb);
		setAddress(url);

		// aid
		addParam("aid", AccountManager.getCurrentAccount().getAid());
		// 交易Id
		addParam("txid", txid);
		// 支付密码
		addParam("payPassword", password);
	}

}
