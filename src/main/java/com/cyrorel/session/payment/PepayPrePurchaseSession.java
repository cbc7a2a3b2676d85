/*
 * Creates a Pepay pre-purchase request and reads the shop id and trust codes that the reply
 * returns. The constructor follows the MyCard pre-purchase request (aid, cached order number,
 * payment type and client IP as billing pairs, then buildParamPair) but fixes the payment type at
 * 1051. The nested Response holds the three returned strings.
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
 * Pepay 预下单请求
 * 
 */
public class PepayPrePurchaseSession extends BillingAbroadHttpSession {

	public PepayPrePurchaseSession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/payment/pepay/prepurchase.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// aid
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// 订单号
		addBillingPair("orderNo", dataCache.importParams.order);
		// 支付方式
		addBillingPair("paymentType", "1051");
		// 客户端IP
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

	public static class Response extends AbstractBaseResponse {

		private String shopId;
		private String sysTrustCode;
		private String shopTrustCode;

		public Response(String responseString) {
			setResponseJson(responseString);
			try {
				// Unlike the other responses here there is no getCode() == 1 check, so each field
				// is filled whenever its key exists, whatever the code. Keys are read in order, so
				// a JSONException partway through leaves earlier fields set and later ones null;
				// invalid JSON leaves all three null.
				JSONObject object = new JSONObject(responseString);

				// SHOP_ID
				if (object.has("SHOP_ID")) {
					shopId = object.getString("SHOP_ID");
				}
				// SYS_TRUST_CODE
				if (object.has("SYS_TRUST_CODE")) {
					sysTrustCode = object.getString("SYS_TRUST_CODE");
				}
				// SHOP_TRUST_CODE
				if (object.has("SHOP_TRUST_CODE")) {
					shopTrustCode = object.getString("SHOP_TRUST_CODE");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getShopId() {
			return shopId;
		}

		public String getSysTrustCode() {
			return sysTrustCode;
		}

		public String getShopTrustCode() {
			return shopTrustCode;
		}
	}

}
