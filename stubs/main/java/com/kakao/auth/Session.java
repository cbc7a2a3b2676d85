// Stand-in for the Kakao SDK's session: opened by the sign-in screen (or implicitly from a signed-in Kakao user), closed on logout/unlink.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class Session {
	public static final String SERVICE = "kakao";
	private static final int REQUEST_CODE = 0x4b41;
	private static final Session current = new Session();

	private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	private Bundle user;

	public static Session getCurrentSession() {
		return current;
	}

	public void addCallback(ISessionCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public boolean checkAndImplicitOpen() {
		Bundle stored = SignInAccounts.get(SERVICE);
		if (stored == null) {
			return false;
		}
		user = stored;
		notifyOpened();
		return true;
	}

	/**
	 * This stub ignores authType, while the SDK signs in through KakaoTalk or a Kakao account as
	 * authType names.
	 */
	public void open(AuthType authType, Activity activity) {
		activity.startActivityForResult(SignInActivity.intent(activity, SERVICE), REQUEST_CODE);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		user = resultCode == Activity.RESULT_OK ? SignInAccounts.get(SERVICE) : null;
		if (user != null) {
			notifyOpened();
		} else {
			final KakaoException exception = new KakaoException("CANCELED_OPERATION");
			post(new Runnable() {
				@Override
				public void run() {
					for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
						callback.onSessionOpenFailed(exception);
					}
				}
			});
		}
		return true;
	}

	public String getAccessToken() {
		return user == null ? null : user.getString(SignInAccounts.TOKEN);
	}

	/** The signed-in user, for GameAPI. */
	public Bundle getUser() {
		return user;
	}

	public void close() {
		user = null;
		SignInAccounts.remove(SERVICE);
	}

	private void notifyOpened() {
		post(new Runnable() {
			@Override
			public void run() {
				for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
					callback.onSessionOpened();
				}
			}
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
