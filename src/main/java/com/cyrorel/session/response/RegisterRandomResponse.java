/*
 * Reads the generated account, its password and aid from a random-registration reply whose code is
 * 1. Each field is set only if its key is present, so a missing key leaves that getter returning
 * null.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: RegisterRandomResponse
 */
public class RegisterRandomResponse extends AbstractBaseResponse {
	
	private String account, pwd, aid;

	/**
	 * 
	 * Description:构造方法
	 * @param responseString
	 */
	public RegisterRandomResponse(String responseString) {
		setResponseJson(responseString);
		
		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(responseString);
				if (json.has("account")) {
					account = json.getString("account");
				}
				// The JSON key is "password", while the field and its getter use pwd.
				if (json.has("password")) {
					pwd = json.getString("password");
				}
				if(json.has("aid")) {
					aid = json.getString("aid");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Description:获取账号
	 * @return
	 */
	public String getAccount() {
		return account;
	}
	
	/**
	 * 
	 * Description:获取密码
	 * @return
	 */
	public String getPwd() {
		return pwd;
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
