package com.cyrorel.onestore.helper;

import com.skplanet.dodo.pdu.Response.Result;

import org.json.JSONObject;

/**
 * Reads the OneStore plugin's payment response JSON: its code, txid and receipt.
 */
public class JsonConverter {

	/** Returns null when the JSON is invalid or has no result. */
	public Response fromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// "result" and its "code" are required; txid and receipt default to "". Any failure,
			// null json included, returns null.
			JSONObject res = o.getJSONObject("result");
			Response r = new Response();
			r.result = new Result();
			r.result.code = res.getString("code");
			r.result.txid = res.optString("txid");
			r.result.receipt = res.optString("receipt");
			return r;
		} catch (Exception e) {
			return null;
		}
	}
}
