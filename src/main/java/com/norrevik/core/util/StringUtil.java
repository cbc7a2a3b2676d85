package com.norrevik.core.util;

public class StringUtil {

	/**
	 * True for null, for "" and for strings made only of characters trim() removes, code points up
	 * to U+0020.
	 */
	public static boolean isNullOrWhitespace(String s) {
		return s == null || s.trim().length() == 0;
	}
}
