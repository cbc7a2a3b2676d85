/*
 * Keeps the account string from a registration reply whose code is 1. A missing key, any other
 * code or unparsable JSON leaves it null.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSquenceResponse extends AbstractBaseResponse {
	
	private String account;

	public RegisterSquenceResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("account")) {
					account = json.getString("account");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAccount() {
		return account;
	}
}
