/*
 * Creates a Snail coin order on the abroad host and returns its transaction id. The constructor
 * sends the account aid and the cached order number, product id and product name, with quantity
 * fixed at one, then calls buildParamPair. Response keeps the txid from the reply.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪玩币充值，创建订单
 * 
 */
public class SnailCoinCreateSession extends BillingAbroadHttpSession {

	public SnailCoinCreateSession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/snailcoin/create.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// aid
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// 订单号
		addBillingPair("orderNo", dataCache.importParams.order);
		// 商品编号
		addBillingPair("itemCode", dataCache.importParams.productId);
		// 商品名称
		addBillingPair("itemName", dataCache.importParams.productName);
		// 希望买多少份
		addBillingPair("quantity", String.valueOf(1));

		buildParamPair();
	}

	public static class Response extends AbstractBaseResponse {

		private String txid;

		public Response(String responseString) {
			setResponseJson(responseString);
			try {
				// txid is set only when getCode() is 1 and the key exists; any other code, a
				// missing key or a JSONException leaves getTxid() returning null.
				if(getCode() == 1){
					JSONObject object = new JSONObject(responseString);
	
					// 交易id
					if (object.has("txid")) {
						txid = object.getString("txid");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getTxid() {
			return txid;
		}
	}

}
