package com.snail.google.gameservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Dialog and sign-in resolution helpers for PlayGame.
 */
public class BaseGameUtils {

	/**
	 * Starts the resolution of a failed connection. Returns true when a resolution was started;
	 * otherwise shows errorMessage and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String errorMessage) {
		// Only a started resolution returns true. Its outcome comes back to the activity's
		// onActivityResult with requestCode.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The resolution intent is gone: try the connection again.
				client.connect();
				return false;
			}
		}
		makeSimpleDialog(activity, errorMessage).show();
		return false;
	}

	/**
	 * The OK button has no listener, so it only dismisses.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
