/*
 * Builds a MyCard pre-purchase request to the abroad billing host and parses its reply. The
 * constructor sets the address, adds the account aid, the cached order number, a payment type and
 * the local client IP as billing pairs, and calls buildParamPair only after all four are in place.
 * The nested Response pulls AuthCode out of the reply JSON.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyCard 预下单请求，返回 AuthCode
 * 
 */
public class MyCardPrePurchaseSession extends BillingAbroadHttpSession {

	public MyCardPrePurchaseSession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/mycard/prepurchase.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// aid
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// 订单号
		addBillingPair("orderNo", dataCache.importParams.order);
		// 支付方式
		addBillingPair("paymentType", "");
		// 客户端IP
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

	public static class Response extends AbstractBaseResponse {

		private String authCode;

		public Response(String responseString) {
			setResponseJson(responseString);
			try {
				// AuthCode is read only when getCode() returns 1; any other code, a missing
				// AuthCode key or a JSONException leaves authCode null, so getAuthCode() returns
				// null.
				if(getCode() == 1 ){
					JSONObject object = new JSONObject(responseString);
	
					// authCode
					if (object.has("AuthCode")) {
						authCode = object.getString("AuthCode");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getAuthCode() {
			return authCode;
		}
	}

}
