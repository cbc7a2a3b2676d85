/*
 * Sets up Twitter sign-in through Fabric using key and secret string resources, then logs the user
 * in. On success it records a Twitter account and hands the user details to the black dialog page.
 * init must succeed before login or autoLogin is called, because it stores the context that later
 * serves as both the Activity and the IPageManager. If the resources are missing, that context
 * stays unset. Both login paths finish in loginSuccess, either directly or through the shared
 * callback.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.ResUtil;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

public class LoginTwitter {

	private static LoginTwitter instance;
	private static final String TAG = "@CyroRel." + LoginTwitter.class.getSimpleName();
	private Context context;

	/**
	 * Creation is not synchronized, so a single shared instance holds only when getInstance is
	 * called from one thread.
	 */
	public static LoginTwitter getInstance() {
		if (instance == null) {
			instance = new LoginTwitter();
		}
		return instance;
	}

	private LoginTwitter() {
	}

	private Context getContext() {
		return context;
	}

	private Activity getActivity() {
		// The context passed to init must be an Activity, or this cast throws.
		return (Activity) getContext();
	}

	/**
	 * A failed resource lookup is swallowed and leaves the value null. Both values must be
	 * non-empty. For example, a key with no secret returns false and leaves the context and Fabric
	 * as they were.
	 */
	public boolean init(Context context) {
		String key = null, secret = null;
		try {
			key = ResUtil.getString("twitter_key");
		} catch (Exception e) {
			// do nothing.
		}
		try {
			secret = ResUtil.getString("twitter_secret");
		} catch (Exception e) {
			// do nothing.
		}
		Log.d(TAG, "twitter_key=" + key);
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
			this.context = context;
			TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
			Fabric.with(getContext(), new Twitter(authConfig));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The result is handed to a newly created TwitterAuthClient, which completes any pending
	 * authorization.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = resultCode == Activity.RESULT_OK ? "RESULT_OK" : String.valueOf(resultCode);
		Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + result + ");");
		TwitterAuthClient twitterClient = new TwitterAuthClient();
		twitterClient.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clearing the current account and logging out first makes the SDK prompt again instead of
	 * reusing the previous session.
	 */
	public void login() {
		AccountManager.clearCurrentAccount();
		Twitter.logOut();
		Twitter.logIn(getActivity(), callback);
	}

	/**
	 * An active session is reused without prompting, and its token and secret are passed on as-is.
	 * If there is no session, an interactive login runs with the same callback. Unlike login, this
	 * path does not clear the current account first.
	 */
	public void autoLogin() {
		TwitterSession session = (TwitterSession) Twitter.getSessionManager().getActiveSession();
		if (session != null) {
			String userName = session.getUserName();
			String userId = String.valueOf(session.getUserId());
			String token = session.getAuthToken().token;
			String secret = session.getAuthToken().secret;
			loginSuccess(userName, userId, token, secret);
		} else {
			Twitter.logIn(getActivity(), callback);
		}
	}

	/**
	 * Both login and autoLogin share this callback. failure only logs, so the page does not change
	 * and nothing is reported to the caller.
	 */
	private Callback<TwitterSession> callback = new Callback<TwitterSession>() {

		@Override
		public void success(Result<TwitterSession> result) {
			TwitterSession session = result.data;
			Log.d(TAG, "login twitter success");

			String userName = session.getUserName();
			String userId = String.valueOf(session.getUserId());
			String token = session.getAuthToken().token;
			String secret = session.getAuthToken().secret;
			loginSuccess(userName, userId, token, secret);
		}

		@Override
		public void failure(TwitterException exception) {
			Log.d(TAG, "Login with Twitter failure", exception);
		}
	};

	/**
	 * The account type is recorded and the user details are cached in DataCache for
	 * BlackDialogPage to read. Navigation then casts the stored context to IPageManager, so the
	 * context given to init must implement it.
	 */
	private void loginSuccess(String userName, String userId, String token, String secret) {
		Log.d(TAG, "twitter userName=" + userName);
		Log.d(TAG, "twitter userId=" + userId);

		Account account = new Account();
		account.setType("type.twitter");
		AccountManager.setCurrentAccount(account);

		BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
		blackDialogAccount.account = account;
		blackDialogAccount.userName = userName;
		blackDialogAccount.userId = userId;
		blackDialogAccount.token = token;
		blackDialogAccount.secret = secret;
		DataCache.getInstance().blackDialogAccount = blackDialogAccount;
		// 登录成功，跳转到 BlackDialogPage
		((IPageManager) getContext()).forward(BlackDialogPage.class);
		((IPageManager) getContext()).clearAllPageStack();
	}
}
