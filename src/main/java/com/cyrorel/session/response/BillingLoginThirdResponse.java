/*
 * Extracts sessionId and aid from a reply whose "data" field holds an encrypted JSON string. When
 * getCode() returns 1, that string is decrypted with BindAccountAes and parsed as a second
 * JSONObject. A missing "data", a code other than 1 or a JSONException leaves both values null.
 */
package com.cyrorel.session.response;

import com.cyrorel.session.base.BindAccountAes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: BillingLoginThirdResponse
 * Function: 验证成功获取sessionId
 */
public class BillingLoginThirdResponse extends AbstractBaseResponse {
	
	private String sessionId, aid;
	/**
	 * 
	 * Description:构造方法
	 * 
	 * @param responseString
	 */
	public BillingLoginThirdResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("data")) {

					String data = json.getString("data");
					// data字段为加密内容，先解密
					data = BindAccountAes.decrypt(data);
					
					// json now points to the decrypted object, so the two keys are looked up only
					// there and never at the outer level of the reply.
					json = new JSONObject(data);
					
					if (json.has("sessionId")) {
						sessionId = json.getString("sessionId");
					}
					if(json.has("aid")) {
						aid = json.getString("aid");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Description:获取sessionId
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}
	
	/**
	 * 
	 * Description:获取aid
	 * @return
	 */
	public String getAid() {
		return aid;
	}
}
