/*
 * Keeps the expiryTime string from a subscription reply whose code is 1. The value is stored as
 * returned, without parsing, and stays null otherwise.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSubsResponse extends AbstractBaseResponse {
	
	private String expiryTime;
	
	public GoogleSubsResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("expiryTime")) {
					expiryTime = json.getString("expiryTime");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getExpiryTime() {
		return expiryTime;
	}
}
