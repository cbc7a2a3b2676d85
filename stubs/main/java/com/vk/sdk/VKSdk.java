// Stand-in for the VK SDK: login through the sign-in screen, the current token, logout.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

public class VKSdk {
	public static final int VK_SDK_REQUEST_CODE = 0xf228;
	static final String SERVICE = "vk";
	private static int appId;

	public static void customInitialize(Context context, int appId, String apiVersion) {
		VKSdk.appId = appId;
	}

	/**
	 * The scope is ignored in this stub; the VK SDK asks the user for these permissions at login.
	 */
	public static void login(Activity activity, String... scope) {
		activity.startActivityForResult(SignInActivity.intent(activity, SERVICE), VK_SDK_REQUEST_CODE);
	}

	public static void logout() {
		SignInAccounts.remove(SERVICE);
		VKAccessToken.setCurrent(null);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != VK_SDK_REQUEST_CODE) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(SignInAccounts.ID) == null) {
			callback.onError(new VKError(VKError.VK_CANCELED));
		} else {
			VKAccessToken token = new VKAccessToken(data.getStringExtra(SignInAccounts.ID),
					data.getStringExtra(SignInAccounts.TOKEN), data.getStringExtra(SignInAccounts.SECRET),
					data.getStringExtra(SignInAccounts.NAME));
			VKAccessToken.setCurrent(token);
			callback.onResult(token);
		}
		return true;
	}
}
