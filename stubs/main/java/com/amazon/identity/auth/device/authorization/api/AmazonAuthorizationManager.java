// Stand-in for Login with Amazon: authorises through the sign-in screen, then answers profile and token of the signed-in user.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class AmazonAuthorizationManager {
	private static final String SERVICE = "amazon";
	private final Context context;

	public AmazonAuthorizationManager(Context context, Bundle options) {
		this.context = context;
	}

	public void authorize(String[] scopes, Bundle options, final AuthorizationListener listener) {
		SignInActivity.start(context, SERVICE, new SignInActivity.Listener() {
			@Override
			public void onResult(int resultCode, Intent data) {
				// Any result but RESULT_OK counts as a cancel here; the real manager reports
				// failures to onError.
				if (resultCode == Activity.RESULT_OK) {
					listener.onSuccess(new Bundle());
				} else {
					listener.onCancel(new Bundle());
				}
			}
		});
	}

	public void getProfile(APIListener listener) {
		Bundle user = SignInAccounts.get(SERVICE);
		if (user == null) {
			listener.onError(new AuthError("not authorized"));
			return;
		}
		Bundle profile = new Bundle();
		profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, user.getString(SignInAccounts.EMAIL));
		profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, user.getString(SignInAccounts.ID));
		Bundle response = new Bundle();
		response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
		listener.onSuccess(response);
	}

	public void getToken(String[] scopes, APIListener listener) {
		Bundle user = SignInAccounts.get(SERVICE);
		if (user == null) {
			listener.onError(new AuthError("not authorized"));
			return;
		}
		Bundle response = new Bundle();
		response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, user.getString(SignInAccounts.TOKEN));
		listener.onSuccess(response);
	}
}
