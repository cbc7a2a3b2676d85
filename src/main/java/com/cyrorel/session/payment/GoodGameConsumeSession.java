/*
 * Builds the consume POST for the gg payment path. It pairs the cached order number with the
 * caller's paymentOrderNo under a fixed paymentType of GGCOIN, plus the aid and local IP. The
 * nested Response reads an optional msg field from the reply.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodGameConsumeSession extends BillingAbroadHttpSession {

	public GoodGameConsumeSession(String paymentOrderNo) {
		DataCache cache = DataCache.getInstance();
		String projectServer = cache.hostParams.hostAbroad;
		String address = String.format("%s/json/payment/gg/consume.post", projectServer);
		setAddress(address);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderNo", cache.importParams.order);
		addBillingPair("paymentOrderNo", paymentOrderNo);
		// This is the same GGCOIN value that the card-order session sends for pay type 203.
		addBillingPair("paymentType", "GGCOIN");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		buildParamPair();
	}
	
	/**
	 * msg stays null when the field is absent or the JSON fails to parse; the exception is only
	 * printed.
	 */
	public static class Response extends AbstractBaseResponse {

		private String msg;

		public Response(String responseJson) {
			setResponseJson(responseJson);

			try {
				JSONObject jsonObj = new JSONObject(responseJson);
				if (jsonObj.has("msg"))
					this.msg = jsonObj.getString("msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getMsg() {
			return msg;
		}
	}
}
