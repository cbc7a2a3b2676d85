// Stand-in for Google sign-in: the sign-in screen, sign-out of the device's Google user, and reading the screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class GoogleSignInApi {
	private static final int SIGN_IN_CANCELLED = 12501;

	public Intent getSignInIntent(GoogleApiClient client) {
		return SignInActivity.intent(client.getContext(), GoogleApiClient.SERVICE);
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		SignInAccounts.remove(GoogleApiClient.SERVICE);
		client.disconnect();
		return new PendingResult<Status>(new Status(0));
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || data.getStringExtra(SignInAccounts.ID) == null) {
			return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
		}
		GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(SignInAccounts.ID),
				data.getStringExtra(SignInAccounts.EMAIL), data.getStringExtra(SignInAccounts.NAME),
				data.getStringExtra(SignInAccounts.TOKEN));
		return new GoogleSignInResult(account, new Status(0));
	}
}
