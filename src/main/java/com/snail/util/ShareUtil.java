package com.snail.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.snail.MobileSDK;

/**
 * The SDK's own preferences, kept in the file "snail_share" of MobileSDK's context.
 */
public class ShareUtil {

	/**
	 * Looked up on each call, so MobileSDK's context must be set first.
	 */
	private static SharedPreferences prefs() {
		return MobileSDK.getContext().getSharedPreferences("snail_share", Context.MODE_PRIVATE);
	}

	public static boolean read(String key) {
		// A missing key reads as false.
		return prefs().getBoolean(key, false);
	}

	public static String read(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void save(String key, boolean value) {
		// commit() writes on the caller's thread, so the value is on disk when this returns.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void save(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void clear(String key) {
		// Afterwards read() returns its default for the key.
		prefs().edit().remove(key).commit();
	}
}
