package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope every server reply shares: {"code":int,"message":"..."}; code 1 is success. A
 * reply that is not JSON keeps code 0 and an empty message.
 */
public abstract class AbstractBaseResponse {
	private int code;
	private String message = "";

	protected void setResponseJson(String responseJson) {
		try {
			JSONObject json = new JSONObject(responseJson);
			// A missing code gives 0 and a missing message "", as for a reply that is not JSON, so
			// 0 never means success.
			code = json.optInt("code", 0);
			message = json.optString("message", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the server's message as is.
	 */
	public String getResponseMessage() {
		return getMessage();
	}
}
