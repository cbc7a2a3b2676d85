package com.cyrorel.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for one runtime permission and answers the callback: at once when it is already granted
 * (or before Android 6), otherwise from onResponse, which the page forwards from
 * onRequestPermissionsResult.
 */
public class PermissionRequest {
	private Activity activity;
	private int requestCode;
	private Callback callback;

	public PermissionRequest(Activity activity) {
		this.activity = activity;
	}

	public void startRequest(String permission, int requestCode, Callback callback) {
		// Before Android 6 permissions are granted at install, so the answer is true at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onCallback(true);
			return;
		}
		// Only one request is held; a new one replaces the earlier callback, which then never
		// hears back.
		this.requestCode = requestCode;
		this.callback = callback;
		activity.requestPermissions(new String[] { permission }, requestCode);
	}

	public void onResponse(int requestCode, String[] permissions, int[] grantResults) {
		if (callback != null && requestCode == this.requestCode) {
			// Cleared before calling, so a repeated result for the same code is answered only
			// once.
			Callback pending = callback;
			callback = null;
			// An empty grantResults, as when the request is interrupted, counts as denied.
			pending.onCallback(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	public interface Callback {
		void onCallback(boolean isAllowed);
	}
}
