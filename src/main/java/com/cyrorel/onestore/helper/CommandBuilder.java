package com.cyrorel.onestore.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON commands that IapPlugin.sendCommandRequest takes.
 */
public class CommandBuilder {

	/** The "item_use" command: uses (consumes) one bought item of each product of the app. */
	public String itemUse(String appId, String[] productIds) {
		// Each id becomes one entry of "product_id", e.g. p1 and p2 give ["p1","p2"]; an empty
		// array gives an empty list.
		try {
			JSONArray products = new JSONArray();
			for (String id : productIds) {
				products.put(id);
			}
			JSONObject param = new JSONObject();
			param.put("appid", appId);
			param.put("product_id", products);
			JSONObject command = new JSONObject();
			command.put("method", "item_use");
			command.put("param", param);
			return command.toString();
		} catch (JSONException e) {
			// Unchecked, so callers need no try; a null productIds fails earlier in the loop with
			// NullPointerException.
			throw new IllegalArgumentException(e);
		}
	}
}
