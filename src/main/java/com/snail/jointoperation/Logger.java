package com.snail.jointoperation;

import com.cyrorel.utils.LogUtil;

/**
 * The SDK's logger with the fixed tag "appstore"; debug lines only after setDebug(true).
 */
public class Logger {

	private static final String TAG = "appstore";

	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String msg) {
		if (debug) {
			LogUtil.d(TAG, msg);
		}
	}

	public static void d(String msg, Throwable tr) {
		if (debug) {
			LogUtil.d(TAG, msg, tr);
		}
	}

	/**
	 * Errors are logged whatever setDebug was given; only the d methods check the flag.
	 */
	public static void e(String msg, Throwable tr) {
		LogUtil.e(TAG, msg, tr);
	}
}
