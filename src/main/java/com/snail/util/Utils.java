package com.snail.util;

import android.os.Build;

/**
 * Each check compares the running SDK_INT, so it also holds on every later release.
 */
public class Utils {

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
