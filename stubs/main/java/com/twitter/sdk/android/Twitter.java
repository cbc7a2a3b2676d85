// Stand-in for Twitter Kit: log in through the sign-in screen, keep the active session, log out.
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
	private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

	private final TwitterAuthConfig authConfig;

	public Twitter(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}

	public static SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}

	public static void logIn(Activity activity, Callback<TwitterSession> callback) {
		new TwitterAuthClient().authorize(activity, callback);
	}

	public static void logOut() {
		sessionManager.clearActiveSession();
	}
}
