// Stand-in for Twitter Kit's authorisation: the sign-in screen's result becomes the active session (the user id must be numeric), or a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class TwitterAuthClient {
	private static final String SERVICE = "twitter";
	// Like the real kit, one authorisation is pending at a time, whichever client reads the result.
	private static Callback<TwitterSession> pending;

	/**
	 * A null activity or callback is not rejected here, unlike Twitter Kit, which throws
	 * IllegalArgumentException.
	 */
	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		pending = callback;
		activity.startActivityForResult(SignInActivity.intent(activity, SERVICE), TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
			return;
		}
		Callback<TwitterSession> callback = pending;
		pending = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			callback.failure(new TwitterException("Authorize failed."));
			return;
		}
		long userId;
		try {
			userId = Long.parseLong(data.getStringExtra(SignInAccounts.ID));
		} catch (Exception e) {
			callback.failure(new TwitterException("Authorize failed: bad user id"));
			return;
		}
		TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra(SignInAccounts.TOKEN),
				data.getStringExtra(SignInAccounts.SECRET)), userId, data.getStringExtra(SignInAccounts.NAME));
		Twitter.getSessionManager().setActiveSession(session);
		callback.success(new Result<TwitterSession>(session));
	}
}
