package com.cyrorel.session.base;

import java.security.MessageDigest;

/**
 * Hashes for the billing requests: MD5 as 32 lowercase hex digits of the UTF-8 text.
 */
public class BillingEncode {

	/**
	 * A null text ends in IllegalStateException.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so each byte is two digits, e.g. -1 gives "ff" and 10
				// gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
