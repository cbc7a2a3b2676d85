package com.cyrorel.util;

import android.Manifest;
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
		// From Android 13 the platform refuses shared-storage write requests outright (apps need no
		// grant for their own files), so that request is answered as allowed.
		boolean obsolete = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || obsolete
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onCallback(true);
			return;
		}
		this.requestCode = requestCode;
		this.callback = callback;
		activity.requestPermissions(new String[] { permission }, requestCode);
	}

	public void onResponse(int requestCode, String[] permissions, int[] grantResults) {
		if (callback != null && requestCode == this.requestCode) {
			Callback pending = callback;
			callback = null;
			pending.onCallback(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	public interface Callback {
		void onCallback(boolean isAllowed);
	}
}
