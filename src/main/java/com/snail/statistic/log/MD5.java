package com.snail.statistic.log;

import com.cyrorel.session.base.BillingEncode;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String encrypt(String text) {
		// The digest is BillingEncode.MD5's; this method adds nothing.
		return BillingEncode.MD5(text);
	}
}
