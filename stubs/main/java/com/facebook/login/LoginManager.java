// Stand-in for the Facebook login: shows the sign-in screen and makes the user who signs in the current token holder (60 days), or reports a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	private static final String SERVICE = "facebook";
	private static final long LIFETIME = 60L * 24 * 3600 * 1000;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(SignInAccounts.ID) == null) {
					callback.onError(new FacebookException("Login failed: no user"));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(SignInAccounts.TOKEN),
							data.getStringExtra(SignInAccounts.ID), data.getStringExtra(SignInAccounts.NAME),
							System.currentTimeMillis() + LIFETIME);
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
				return true;
			}
		});
	}

	/**
	 * The permissions are ignored here; the SDK requests them from the user.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(SignInActivity.intent(activity, SERVICE), REQUEST_CODE);
	}

	public void logOut() {
		SignInAccounts.remove(SERVICE);
		AccessToken.setCurrentAccessToken(null);
	}
}
