/*
 * Level-filtered wrappers around android.util.Log. Each method compares the public LEVEL threshold
 * with its own level constant. If its level is high enough it writes to logcat; otherwise it hands
 * the message to saveToFile, whose body is empty, so those messages are dropped.
 */
package com.cyrorel.utils;

import android.util.Log;

public class LogUtil {
	
	/**
	 * The constants run VERBOSE < INFO < DEBUG < WARN < ERROR < NOTHING, which places INFO below
	 * DEBUG. A method logs when LEVEL is at most its own constant.
	 */
	public static final int VERBOSE = 1;
	
	public static final int INFO = 2;
	
	public static final int DEBUG = 3;
	
	public static final int WARN = 4;
	
	public static final int ERROR = 5;
	
	public static final int NOTHING = 6;
	
	/**
	 * Can be changed at runtime. Example: with LEVEL = WARN (4), d() fails 4 <= 3 and goes to
	 * saveToFile, while e() passes 4 <= 5 and logs. NOTHING (6) sends every call to saveToFile.
	 */
	public static int LEVEL = VERBOSE;
	
	/**
	 * Prepended to every tag passed to Log.
	 */
	public static final String APPLICATION_NAME = "";
	
	public static void v(String tag, String msg) {
		if (LEVEL <= VERBOSE) {
			Log.v(APPLICATION_NAME + tag, msg);
		} else {
			saveToFile("verbose", tag, msg, null);
		}
		
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if (LEVEL <= VERBOSE) {
			Log.v(APPLICATION_NAME + tag, msg, tr);
		} else {
			saveToFile("verbose", tag, msg, tr);
		}
		
	}
	
	public static void i(String tag, String msg) {
		if (LEVEL <= INFO) {
			Log.i(APPLICATION_NAME + tag, msg);
		} else {
			saveToFile("info", tag, msg, null);
		}
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (LEVEL <= INFO) {
			Log.i(APPLICATION_NAME + tag, msg, tr);
		} else {
			saveToFile("info", tag, msg, tr);
		}
		
	}
	
	public static void d(String tag, String msg) {
		if (LEVEL <= DEBUG) {
			Log.d(APPLICATION_NAME + tag, msg);
		} else {
			saveToFile("debug", tag, msg, null);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if (LEVEL <= DEBUG) {
			Log.d(APPLICATION_NAME + tag, msg, tr);
		} else {
			saveToFile("debug", tag, msg, tr);
		}
		
	}
	
	public static void w(String tag, String msg) {
		if (LEVEL <= WARN) {
			Log.w(APPLICATION_NAME + tag, msg);
		} else {
			saveToFile("warn", tag, msg, null);
		}
		
	}
	
	public static void w(String tag, Throwable tr) {
		if (LEVEL <= WARN) {
			Log.w(APPLICATION_NAME + tag, tr);
		} else {
			// This Throwable-only form passes an empty message to saveToFile.
			saveToFile("warn", tag, "", tr);
		}
		
	}
	
	public static void e(String tag, String msg) {
		if (LEVEL <= ERROR) {
			Log.e(APPLICATION_NAME + tag, msg);
		} else {
			saveToFile("error", tag, msg, null);
		}
		
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (LEVEL <= ERROR) {
			Log.e(APPLICATION_NAME + tag, msg, tr);
		} else {
			saveToFile("error", tag, msg, tr);
		}
		
	}
	
	public static void saveToFile(final String level, final String tag, final String msg, final Throwable tr) {
	}
}
