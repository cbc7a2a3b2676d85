package com.snail.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the push settings in client_preferences and starts or stops the push service.
 */
public class ServiceManager {

	private Context context;

	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		// The same file XmppManager reads its settings and account from.
		this.sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The port is kept as text. A value Integer.parseInt rejects makes ConnectTask retry every 5
	 * s.
	 */
	public void setConnection(String apiKey, String host, String port) {
		sharedPrefs.edit().putString(Constants.API_KEY, apiKey)
				.putString(Constants.XMPP_HOST, host)
				.putString(Constants.XMPP_PORT, port).commit();
	}

	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(Constants.NOTIFICATION_ICON, iconId).commit();
	}

	public void setLargeNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(Constants.NOTIFICATION_LARGE_ICON, iconId).commit();
	}

	/**
	 * commit() writes synchronously, so settings saved before this call are on disk when
	 * ConnectTask reads them.
	 */
	public void startService() {
		context.startService(new Intent(context, PushService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, PushService.class));
	}
}
