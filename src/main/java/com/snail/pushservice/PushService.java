package com.snail.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service: holds the XMPP client while it runs.
 */
public class PushService extends Service {

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// A new manager per service instance, since onDestroy shuts down its executor for good.
		xmppManager = new XmppManager(this);
		Constants.xmppManager = xmppManager;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the client is connected or connecting changes nothing.
		xmppManager.connect();
		// A restarted sticky service gets a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		Constants.xmppManager = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started and stopped.
		return null;
	}
}
