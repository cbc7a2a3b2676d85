/*
 * Queries the current account's Snail coin balance from the abroad host, sending only the aid as a
 * billing pair before buildParamPair. The nested Response keeps the balance as the string found
 * under points.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询玩家闪玩币
 * 
 */
public class SnailCoinQuerySession extends BillingAbroadHttpSession {

	public SnailCoinQuerySession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/json/account/point/query.post", dataCache.hostParams.hostAbroad);
		setAddress(url);

		// aid
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());

		buildParamPair();
	}

	public static class Response extends AbstractBaseResponse {

		private String points;

		public Response(String responseString) {
			setResponseJson(responseString);
			try {
				// points is read as a string and only when getCode() is 1; any other code, a
				// missing key or a JSONException leaves getPoints() returning null.
				if(getCode() == 1){
					JSONObject object = new JSONObject(responseString);
	
					// 闪玩币数量
					if (object.has("points")) {
						points = object.getString("points");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getPoints() {
			return points;
		}
	}

}
