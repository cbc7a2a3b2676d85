package com.cyrorel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrorel.data.DataCache;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id off the main thread into importParams.adData (left as it is
 * when the id cannot be read), then calls the listener on the main thread.
 */
public class GoogleAdId {

	public GoogleAdId(final Context context, final OnCompleteListener listener) {
		// getAdvertisingIdInfo blocks and must not run on the main thread, hence the worker
		// thread.
		new Thread() {
			public void run() {
				try {
					String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					// With no importParams the id is dropped.
					if (id != null && DataCache.getInstance().importParams != null) {
						DataCache.getInstance().importParams.adData = id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even when the id could not be read, so the listener is called once on the
				// main thread either way.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onComplete();
					}
				});
			}
		}.start();
	}

	public interface OnCompleteListener {
		void onComplete();
	}
}
