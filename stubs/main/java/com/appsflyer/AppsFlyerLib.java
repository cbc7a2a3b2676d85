// Stand-in for the AppsFlyer SDK: logs events and keeps attribution data on the device instead of sending them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	// The conversion listener AppsFlyerLib$3 reads (the game registers none).
	static AppsFlyerConversionListener ˏॱ;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyer", context.getPackageName() + " event " + eventName + (eventValues == null ? "" : " " + eventValues));
	}

	// Hands merged attribution data to the listener.
	static void access$3800(Map<String, String> data) {
		if (ˏॱ != null) {
			ˏॱ.onAppOpenAttribution(data);
		}
	}

	// Saves one value in AppsFlyer's preferences.
	static void ˋ(Context context, String key, String value) {
		context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
