package com.cyrorel.session.base;

import com.cyrorel.net.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the account/billing server. Pairs are collected with addBillingPair and become the
 * form parameters on buildParamPair(), followed by "sign": the MD5 of the signed pairs' values in
 * order (a pair added with sign = false, such as a code the user typed, is sent but not signed).
 */
public class BillingAbroadHttpSession extends HttpSession {
	private List<String[]> billingPairs = new ArrayList<String[]>();

	public void addBillingPair(String key, String value) {
		addBillingPair(key, value, true);
	}

	public void addBillingPair(String key, String value, boolean sign) {
		// A null key or value drops the whole pair: it is neither sent nor signed. Empty strings
		// are kept.
		if (key != null && value != null) {
			billingPairs.add(new String[] { key, value, sign ? "1" : "0" });
		}
	}

	/**
	 * Call once, after the last addBillingPair: later pairs are not sent, and a second call adds
	 * every param and "sign" again.
	 */
	public void buildParamPair() {
		StringBuilder signText = new StringBuilder();
		for (String[] pair : billingPairs) {
			addParam(pair[0], pair[1]);
			if (pair[2].equals("1")) {
				// Values only, with no keys or separators, so "a","bc" and "ab","c" give the same
				// sign.
				signText.append(pair[1]);
			}
		}
		addParam("sign", BillingEncode.MD5(signText.toString()));
	}
}
