/*
 * Runs a login when the page is created, using whichever provider the billing setup enables:
 * Google if available, otherwise Kakao. Activity results go to that same provider. While the page
 * is resumed, its host activity is registered as the application's current activity. That
 * registration is removed on pause or destroy, but only if it still points at this page's
 * activity. The optional "state" page argument chooses Kakao's account-change flow over a plain
 * login.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.kakao.GlobalApplication;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;

public class LoginStartPage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + LoginStartPage.class.getSimpleName();

	public static final String STATE = "state";
	public static final byte STATE_LOGIN = 1;
	public static final byte STATE_LOGIN_CHANGE = 2;

	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the argument is absent, state stays 0 and Kakao runs a plain login. Only the value 2
		// selects loginChange, and the Google path ignores state.
		if ((getPageArgs() != null) && getPageArgs().containsKey(STATE)) {
			state = getPageArgs().getInt(STATE);
		}

		// Google is checked first, so when both providers are enabled Google is used. When neither
		// is enabled, no login starts.
		if (BillingFunction.hasLoginGoogle()) {
			LoginGoogle.getInstance().init(getContext());
			LoginGoogle.getInstance().login(LoginGoogle.TYPE_START);
		} else if (BillingFunction.hasLoginKaKao()) {
			LoginKakao.getInstance().init(getContext());
			if (state == STATE_LOGIN_CHANGE) {
				LoginKakao.getInstance().loginChange();
			} else {
				LoginKakao.getInstance().login();
			}
		}
	}

	@Override
	public void onPause() {
		clearReferences();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalApplication.setCurrentActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		clearReferences();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This uses the same precedence as onCreate, so the result reaches the provider that
		// started the login.
		if (BillingFunction.hasLoginGoogle()) {
			Log.d(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (BillingFunction.hasLoginKaKao()) {
			LoginKakao.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The equality check keeps a different activity that registered itself later from being
	 * cleared by this page.
	 */
	private void clearReferences() {
		Activity currActivity = GlobalApplication.getCurrentActivity();
		if (currActivity != null && currActivity.equals(getActivity()))
			GlobalApplication.setCurrentActivity(null);
	}
}
