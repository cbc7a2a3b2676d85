// Stand-in for the Kakao Game API: "me", sign-up, logout and unlink for the session's user (user ids are numeric; the app's signed-up users are kept).
package com.kakao.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import signinhost.SignInAccounts;

public class GameAPI {
	private static final Set<Long> signedUp = new HashSet<Long>();

	public static void requestMe(final MeResponseCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				Long id = userId(callback);
				if (id == null) {
					return;
				}
				if (!signedUp.contains(id)) {
					callback.onNotSignedUp();
					return;
				}
				Bundle user = Session.getCurrentSession().getUser();
				callback.onSuccess(new UserProfile(id, user.getString(SignInAccounts.NAME), null, null));
			}
		});
	}

	/**
	 * This stub ignores properties, while the SDK sends them with the sign-up.
	 */
	public static void requestSignUp(final ApiResponseCallback<Long> callback, Map<String, String> properties) {
		post(new Runnable() {
			@Override
			public void run() {
				Long id = userId(callback);
				if (id != null) {
					signedUp.add(id);
					callback.onSuccess(id);
				}
			}
		});
	}

	public static void requestLogout(final LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleteLogout();
			}
		});
	}

	public static void requestUnlink(final UnLinkResponseCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				Long id = userId(callback);
				if (id == null) {
					return;
				}
				if (!signedUp.remove(id)) {
					callback.onNotSignedUp();
					return;
				}
				Session.getCurrentSession().close();
				callback.onSuccess(id);
			}
		});
	}

	// The session's user id, or null after the callback was told the session is closed or the id is bad.
	private static Long userId(ApiResponseCallback<?> callback) {
		Bundle user = Session.getCurrentSession().getUser();
		if (user == null) {
			callback.onSessionClosed(new ErrorResult(401, -401, "session is closed"));
			return null;
		}
		try {
			return Long.parseLong(user.getString(SignInAccounts.ID));
		} catch (Exception e) {
			callback.onFailure(new ErrorResult(400, -2, "invalid user id"));
			return null;
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
