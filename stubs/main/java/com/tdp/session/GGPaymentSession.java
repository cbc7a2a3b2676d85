// Stand-in for the GoodGame GGWallet SDK's session holding the app's id and key.
package com.tdp.session;

public class GGPaymentSession {
	private static String appId;
	private static String secretKey;

	public GGPaymentSession(String appId, String secretKey) {
		GGPaymentSession.appId = appId;
		GGPaymentSession.secretKey = secretKey;
	}

	public static boolean isReady() {
		return appId != null && appId.length() > 0 && secretKey != null && secretKey.length() > 0;
	}
}
