/*
 * Builds the Gash pre-purchase POST from the current aid and the cached order number and product
 * id. Its nested Response takes the TOKEN field from the reply JSON.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GashPrePurchaseSession extends BillingAbroadHttpSession {

	public GashPrePurchaseSession() {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/gash/prepurchase.post", projectServer);
		setAddress(address);
		
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderNo", cache.importParams.order);
		addBillingPair("itemCode", cache.importParams.productId);
		
		buildParamPair();
	}
	
	/**
	 * Keeps the raw reply through setResponseJson and reads TOKEN only when it is present. A
	 * missing field or a reply that fails to parse leaves the token null, and the parse error is
	 * only printed.
	 */
	public static class Response extends AbstractBaseResponse {

		private String token;

		public Response(String responseJson) {
			setResponseJson(responseJson);

			try {
				JSONObject jsonObj = new JSONObject(responseJson);
				if (jsonObj.has("TOKEN"))
					this.token = jsonObj.getString("TOKEN");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getToken() {
			return token;
		}
	}
	
}
