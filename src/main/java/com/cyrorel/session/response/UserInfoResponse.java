/*
 * Reads account, email, alias and an email flag from a user-info reply whose code is 1, each only
 * if its key exists.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends AbstractBaseResponse {
	
	private String account;
	private boolean isEmailAuthed;
	private String email;
	private String alias;
	
	public UserInfoResponse(String jsonString) {
		setResponseJson(jsonString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("account")) {
					account = json.getString("account");
				}
				if (json.has("emailAuth")) {
					// isEmailBound returns this flag. It is true only when emailAuth is exactly
					// "1", and false when the key is absent.
					isEmailAuthed = json.getString("emailAuth").equals("1");
				}
				if (json.has("email")) {
					email = json.getString("email");
				}
				if (json.has("alias")){
					alias = json.getString("alias");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAccount() {
		return account;
	}
	
	public boolean isEmailBound() {
		return isEmailAuthed;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getAlias() {
		return alias;
	}
}
