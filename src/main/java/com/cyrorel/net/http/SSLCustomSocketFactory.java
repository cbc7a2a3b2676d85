/*
 * Builds an Apache HttpClient SSLSocketFactory whose trust store is a BKS keystore read from the
 * app's raw resource named rootsso, unlocked with the KEY_PASS constant. Any failure on the way is
 * logged and turned into a null return.
 */
package com.cyrorel.net.http;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLCustomSocketFactory extends SSLSocketFactory {

	private static final String	KEY_PASS	= "<KEYSTORE_PASSWORD>";
	private static final String	TAG			= "SSLCustomSocketFactory";

	/**
	 * Hands the loaded keystore to the Apache factory as its trust store.
	 */
	public SSLCustomSocketFactory(KeyStore truststore) throws Throwable {
		super(truststore);
	}

	/**
	 * 从 raw 资源 rootsso 加载 BKS 信任证书库并构造 SSLSocketFactory
	 * @return 失败时返回 null
	 */
	public static SSLSocketFactory getSocketFactory(Context context) {
		
		try {
			// If no such resource exists, getIdentifier yields 0 and openRawResource throws, which
			// the catch turns into null.
			InputStream ins = context.getResources().openRawResource(
					context.getResources().getIdentifier("rootsso", "raw",
							context.getPackageName()));
			KeyStore keyStore = KeyStore.getInstance("BKS");
			try {
				// The finally closes the resource stream even when loading fails, for example on a
				// wrong password.
				keyStore.load(ins, KEY_PASS.toCharArray());
			} finally {
				ins.close();
			}
			return new SSLCustomSocketFactory(keyStore);
		} catch (Throwable e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
}
