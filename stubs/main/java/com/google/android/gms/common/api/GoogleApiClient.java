// Stand-in for Google Play services' client: connects when a Google user is signed in, else fails with SIGN_IN_REQUIRED and the sign-in screen as resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class GoogleApiClient {
	public static final int SIGN_IN_MODE_OPTIONAL = 2;
	public static final String SERVICE = "google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		failedListeners = builder.failedListeners;
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		return connected && SignInAccounts.get(SERVICE) != null;
	}

	public void connect() {
		connect(SIGN_IN_MODE_OPTIONAL);
	}

	public void connect(int signInMode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (SignInAccounts.get(SERVICE) != null) {
					connected = true;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
						callbacks.onConnected(null);
					}
				} else {
					connected = false;
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							SignInActivity.intent(context, SERVICE));
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The API is ignored here; the library connects each added API.
		 */
		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			return this;
		}

		/**
		 * Options are ignored too, unlike the library.
		 */
		public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
