/*
 * Offers a statistics API of init, lifecycle, event and error hooks, but every method returns at
 * once without reading its arguments, so any call has no effect.
 */
package com.snail.statistic.data;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class SnailData {
	public static void init(Context context) {
		return;
	}

	public static void setReportUncaughtExceptions(boolean bFlag) {
		return;
	}

	public static void onPause(Activity activity) {
		return;
	}

	public static void onResume(Activity activity) {
		return;
	}


	public static void onEvent(Context context, String libId) {
		return;
	}


	public static void onEvent(Context context, String libId, String bizType) {
		return;
	}

	/**
	 * Map is raw, so a map of any key and value types compiles here.
	 */
	public static void onEvent(Context context, String libId, String bizType, Map params) {
		return;
	}

	public static void onError(Context context, Throwable throwable) {
		return;
	}

}
