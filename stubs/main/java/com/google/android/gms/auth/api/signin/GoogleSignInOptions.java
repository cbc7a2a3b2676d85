// Stand-in for Google sign-in's options (what the sign-in asks for).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public class GoogleSignInOptions implements Api.ApiOptions.Optional {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false, null);

	private final boolean email;
	private final String serverClientId;

	private GoogleSignInOptions(boolean email, String serverClientId) {
		this.email = email;
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private boolean email;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			email = options.email;
			serverClientId = options.serverClientId;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(email, serverClientId);
		}
	}
}
