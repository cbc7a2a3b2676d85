/*
 * Works out which payment platforms the current game offers. The "game" object maps game ids to
 * comma-separated platform keys, and each key is looked up in the "platforms" object to build a
 * Platform. The game id is read from DataCache at construction time. Null or empty input, or a
 * game id absent from "game", leaves both getters returning null.
 */
package com.cyrorel.session.response;

import com.cyrorel.data.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStateResponse {
	
	private String[] indexs;
	private Map<String, Platform> platforms;
	
	public PaymentStateResponse(String jsonString) {
		DataCache cache = DataCache.getInstance();
		try {
			if (jsonString != null && !jsonString.equals("")) {
				JSONObject json = new JSONObject(jsonString);
				// getJSONObject throws when "game" or "platforms" is missing, and the catch then
				// leaves both fields null.
				JSONObject jsonGame = json.getJSONObject("game");
				JSONObject jsonPlatforms = json.getJSONObject("platforms");
				
				if (jsonGame.has(cache.gameId)) {
					indexs = jsonGame.getString(cache.gameId).split(",");
				}
				
				// Keys with no entry in "platforms" are skipped, so the map can be smaller than
				// indexs. For example, the value "1,3" with only "1" defined gives indexs of
				// length 2 and a one-entry map. split does not trim spaces.
				if (indexs != null) {
					platforms = new HashMap<String, Platform>();
					for (String index : indexs) {
						if (jsonPlatforms.has(index)) {
							platforms.put(index, new Platform(jsonPlatforms.getString(index)));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String[] getIndexs() {
		return indexs;
	}
	
	public Map<String, Platform> getPlatforms() {
		return platforms;
	}
	
	public class Platform {
		private int platformId;
		private String name;
		
		/**
		 * A missing platformId or name is caught here and leaves 0 or null, yet the outer loop
		 * still stores this Platform.
		 */
		public Platform(String jsonString) {
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				platformId = json.getInt("platformId");
				name = json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public int getPlatformId() {
			return platformId;
		}
		
		public String getName() {
			return name;
		}
	}
}
