package com.cyrorel.onestore.helper;

import com.skplanet.dodo.pdu.Response.Product;
import com.skplanet.dodo.pdu.Response.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the OneStore plugin's response JSON.
 */
public class JsonConverter {

	/** Returns null when the JSON is invalid or has no result. */
	public Response fromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			JSONObject res = o.getJSONObject("result");
			Response r = new Response();
			r.result = new Result();
			r.result.code = res.getString("code");
			r.result.txid = res.optString("txid");
			r.result.receipt = res.optString("receipt");
			r.result.product = new ArrayList<Product>();
			JSONArray products = res.optJSONArray("product");
			for (int i = 0; products != null && i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				Product product = new Product();
				product.id = p.optString("id");
				product.status = p.optString("status");
				r.result.product.add(product);
			}
			return r;
		} catch (Exception e) {
			return null;
		}
	}
}
