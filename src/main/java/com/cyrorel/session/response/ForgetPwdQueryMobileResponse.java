/*
 * For the forgotten-password flow, reads whether a mobile number is bound and what the number is.
 * Both are read only when getCode() returns 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdQueryMobileResponse extends AbstractBaseResponse {
	
	private boolean isBind;
	private String mobile;
	
	public ForgetPwdQueryMobileResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("bindState")) {
					// Only the exact string "1" counts as bound. "0", any other text or an absent
					// bindState key leaves isBind false.
					isBind = json.getString("bindState").equals("1");
				}
				if (json.has("mobile")) {
					mobile = json.getString("mobile");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isBind() {
		return isBind;
	}
	
	public String getMobile() {
		return mobile;
	}
}
