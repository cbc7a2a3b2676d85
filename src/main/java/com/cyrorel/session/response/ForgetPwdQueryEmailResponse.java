/*
 * For the forgotten-password flow, reads whether an email is bound and what the address is. Both
 * are read only when getCode() returns 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdQueryEmailResponse extends AbstractBaseResponse {
	
	private boolean isBind;
	private String email;
	
	public ForgetPwdQueryEmailResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("bindState")) {
					// Only the exact string "1" counts as bound. "0", any other text or an absent
					// key leaves isBind false.
					isBind = json.getString("bindState").equals("1");
				}
				if (json.has("email")) {
					email = json.getString("email");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isBind() {
		return isBind;
	}
	
	public String getEmail() {
		return email;
	}
}
