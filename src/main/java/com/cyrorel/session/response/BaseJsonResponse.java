/*
 * Hands a raw JSON string to the base response and parses nothing further.
 */
package com.cyrorel.session.response;

public class BaseJsonResponse extends AbstractBaseResponse {
	
	public BaseJsonResponse(String jsonString) {
		setResponseJson(jsonString);
	}
}
