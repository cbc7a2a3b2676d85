// Stand-in for the VK SDK's access token of the signed-in user.
package com.vk.sdk;

public class VKAccessToken {
	private static VKAccessToken current;

	public final String userId;
	public final String accessToken;
	public final String secret;
	final String userName;

	VKAccessToken(String userId, String accessToken, String secret, String userName) {
		this.userId = userId;
		this.accessToken = accessToken;
		this.secret = secret;
		this.userName = userName;
	}

	public static VKAccessToken currentToken() {
		return current;
	}

	static void setCurrent(VKAccessToken token) {
		VKAccessToken old = current;
		current = token;
		VKAccessTokenTracker.notifyChanged(old, token);
	}

	/** The signed-in user's name, as users.get reports it. */
	public static String currentUserName() {
		return current == null ? null : current.userName;
	}
}
