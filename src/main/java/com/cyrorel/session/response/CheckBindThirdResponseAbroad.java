/*
 * Turns a list of binding records into three 0/1 flags, one for each third-party account kind read
 * by the getters. Each flag starts at 0 and is raised to 1 when a record of type 4 carries the
 * matching partnerId. Records of other types or partners are ignored, and a duplicate record just
 * sets the same flag again. Nothing is scanned unless getCode() returns 1 and "data" is present.
 */
package com.cyrorel.session.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: CheckBindThirdResponseAbroad
 */
public class CheckBindThirdResponseAbroad extends AbstractBaseResponse {

	private  int isBindVK = 0;
	private  int isBindGoogle = 0;
	private  int isBindFacebook = 0;
	/**
	 * 
	 * Description:构造方法
	 * 
	 * @param jsonString
	 */
	public CheckBindThirdResponseAbroad(String jsonString) {
		setResponseJson(jsonString);

		try {
			if (getCode() == 1) {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("data")) {
					
					// partnerId: VK 328, google 230, facebook 232
					JSONArray jsonArray = json.getJSONArray("data");

					// A record missing "type" or "partnerId" makes getInt throw into the catch.
					// Flags raised by earlier records stay set, and the records after it are not
					// read.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject bindObject = jsonArray.getJSONObject(i);
						// 只处理第三方绑定类型为4的记录
						if (bindObject.getInt("type") == 4) {
							// 1是绑定该第三方，0未绑定
							if(bindObject.getInt("partnerId") == 328){
								isBindVK = 1;
							}else if (bindObject.getInt("partnerId") == 230) {
								isBindGoogle = 1;
							}else if (bindObject.getInt("partnerId") == 232) {
								isBindFacebook = 1;
							}
							
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Description: 是否绑定了该第三方账号 
	 * @return 1是绑定该第三方账号 0是未绑定
	 */
	public int getIsBindVK() {
		return isBindVK;
	}
	
	/**
	 * 
	 * Description: 是否绑定了该第三方账号 
	 * @return 1是绑定该第三方账号 0是未绑定
	 */
	public int getIsBindGoogle() {
		return isBindGoogle;
	}
	
	/**
	 * 
	 * Description: 是否绑定了该第三方账号 
	 * @return 1是绑定该第三方账号 0是未绑定
	 */
	public int getIsBindFacebook() {
		return isBindFacebook;
	}


}
