/*
 * Keeps the errorMsg text from a password-change reply whose code is anything other than 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdResponse extends AbstractBaseResponse {
	
	private String errorMsg;
	
	public ModifyPwdResponse(String jsonString) {
		setResponseJson(jsonString);
		
		try {
			// errorMsg comes with a failure code; it stays null on success.
			if (getCode() != 1) {
				// A failure reply that is not valid JSON lands in the catch and leaves errorMsg
				// null, just as a success does.
				JSONObject json = new JSONObject(jsonString);
				if (json.has("errorMsg")) {
					errorMsg = json.getString("errorMsg");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

}
