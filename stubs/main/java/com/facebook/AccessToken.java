// Stand-in for the Facebook SDK's access token: the signed-in user's token, kept as the current one until logout or expiry.
package com.facebook;

public class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	final String userName;
	private final long expires;

	public AccessToken(String token, String userId, String userName, long expires) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		AccessTokenTracker.notifyChanged(old, token);
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
