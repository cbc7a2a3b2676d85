/*
 * Reads sessionId and aid from a login reply, but only when getCode() returns 1. A missing key,
 * any other code or JSON that fails to parse leaves the matching getter returning null.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingLoginResponse extends AbstractBaseResponse {
	
	private String sessionId, aid;

	public BillingLoginResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("sessionId")) {
					sessionId = json.getString("sessionId");
				}
				if(json.has("aid")) {
					aid = json.getString("aid");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getAid() {
		return aid;
	}
}
