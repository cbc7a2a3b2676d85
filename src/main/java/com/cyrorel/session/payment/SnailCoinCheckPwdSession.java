/*
 * Asks the abroad web host whether the current account has set a Snail coin payment password.
 * Unlike the billing sessions it extends HttpSession directly, sends aid as a plain GET parameter
 * and never calls buildParamPair. The nested Response exposes the result as a boolean.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪玩币充值，查询是否设置过密码
 * 
 */
public class SnailCoinCheckPwdSession extends HttpSession {

	public SnailCoinCheckPwdSession() {
		DataCache dataCache = DataCache.getInstance();
		String url = String.format("%s/api/snailcoins/paypasswd/check", dataCache.hostParams.hostAbroadWeb);
		setAddress(url);
		setHttpMethod(HttpMethod.GET);

		// aid
		addParam("aid", AccountManager.getCurrentAccount().getAid());
	}

	public static class Response extends AbstractBaseResponse {

		private boolean has;

		public Response(String responseString) {
			setResponseJson(responseString);
			try {
				// has keeps its default false unless the code is 1 and the key is present, so a
				// failed call, a missing key or a JSONException reads the same as no password
				// being set.
				if(getCode() == 1){
					JSONObject object = new JSONObject(responseString);
	
					// 是否有密码
					if (object.has("has")) {
						has = object.getBoolean("has");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public boolean isHadPwd() {
			return has;
		}
	}

}
