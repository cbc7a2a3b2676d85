// Stand-in for Google sign-in's account: id, e-mail, name and the ID token issued at sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.text.TextUtils;

public class GoogleSignInAccount {
	private final String id;
	private final String email;
	private final String displayName;
	private final String idToken;

	GoogleSignInAccount(String id, String email, String displayName, String idToken) {
		this.id = id;
		this.email = email;
		this.displayName = displayName;
		this.idToken = idToken;
	}

	public Account getAccount() {
		// Without e-mail: name here, null in library.
		return new Account(TextUtils.isEmpty(email) ? displayName : email, "com.google");
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}
