/*
 * Handles VK sign-in. init reads a numeric app id resource, initializes the SDK and stores the
 * context. Each entry point sets loginType and then starts the SDK login. The token comes back
 * through onActivityResult into listener, which fetches the user's name with a users.get request.
 * loginSuccess then branches on loginType. A temporary login only reports the data to the game's
 * billing callback. Start mode records the account and also reports to the callback. Any other
 * mode records the account and moves to BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;

public class LoginVK {

	private static final String TAG = "@CyroRel." + LoginVK.class.getSimpleName();
	private static LoginVK instance;
	private Context context;

	private LoginVK() {
	}

	public static LoginVK getInstance() {
		if (instance == null)
			instance = new LoginVK();
		return instance;
	}

	protected Context getContext() {
		return context;
	}

	protected Activity getActivity() {
		return (Activity) context;
	}

	public boolean init(Context context) {
		String vkAppId = null;
		try {
			vkAppId = ResUtil.getString("vk_app_id");
		} catch (Exception e) {
		}
		Log.d(TAG, "vk_app_id=" + vkAppId);
		// The id must be non-empty and all digits. For example, "12345" initializes the SDK with
		// app id 12345, while "abc" returns false and leaves the context unset.
		if (!TextUtils.isEmpty(vkAppId) && TextUtils.isDigitsOnly(vkAppId)) {
			this.context = context;
			int appId = Integer.parseInt(vkAppId);
			VKSdk.customInitialize(getContext(), appId, null);

			// The fingerprint is only logged, and just its first entry is read.
			String[] fingerprints = VKUtil.getCertificateFingerprint(getContext(), getContext().getPackageName());
			Log.d(TAG, "Fingerprint=" + fingerprints[0]);
			return true;
		} else {
			return false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = resultCode == Activity.RESULT_OK ? "RESULT_OK" : String.valueOf(resultCode);
		Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + result + ");");
		VKSdk.onActivityResult(requestCode, resultCode, data, listener);
	}

	/**
	 * A successful token is turned into a user-info request. Errors only log, except in start
	 * mode.
	 */
	private final VKCallback<VKAccessToken> listener = new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken token) {
				Log.d(TAG, "login vk success");
				requestVK(token);
			}

			@Override
			public void onError(VKError error) {
				Log.d(TAG, "onError():" + error.toString());
				// Start mode has no page waiting for the user, so the game is told the login failed.
				if (loginType == TYPE_START) {
					DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
				}
			}
		};

	private static final byte TYPE_START = 0;
	private static final byte TYPE_LOGIN = 1;
	private static final byte TYPE_AUTO_LOGIN = 2;
	private static final byte TYPE_TEMP_LOGIN = 3;
	/**
	 * The value is -1 until an entry point sets it, and autoLogin does not set it. An automatic
	 * login before any other call therefore reaches loginSuccess with -1 and takes the navigation
	 * branch. After an earlier call, it reuses that call's mode.
	 */
	private int loginType = -1;
	private static final String[] SCOPE = new String[]{
			"friends",
			"wall",
			"photos"
			};

	/**
	 * Clearing the account and logging out forces a fresh prompt, and the TYPE_LOGIN mode sends a
	 * success to BlackDialogPage.
	 */
	public void login() {
		loginType = TYPE_LOGIN;
		AccountManager.clearCurrentAccount();
		VKSdk.logout();
		VKSdk.login(getActivity(), SCOPE);
	}

	/**
	 * This matches login except that success and failure are both reported to the billing
	 * callback, with code 1 or 0.
	 */
	public void start() {
		loginType = TYPE_START;
		AccountManager.clearCurrentAccount();
		VKSdk.logout();
		VKSdk.login(getActivity(), SCOPE);
	}

	/**
	 * The current account is not cleared, and on success only the callback receives the data, so
	 * no account is recorded.
	 */
	public void tempLogin() {
		loginType = TYPE_TEMP_LOGIN;
		VKSdk.logout();
		VKSdk.login(getActivity(), SCOPE);
	}

	/**
	 * With no current token, the tracker waits for the next token change. It requests user info
	 * for a new token, or starts an interactive login if the token was removed, and stops after
	 * that first change.
	 */
	public void autoLogin() {
		VKAccessToken currentToken = VKAccessToken.currentToken();
		if (currentToken != null) {
			requestVK(currentToken);
		} else {
			VKAccessTokenTracker tokenTracker = new VKAccessTokenTracker() {
					@Override
					public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
						if (newToken != null) {
							requestVK(newToken);
						} else {
							VKSdk.login(getActivity(), SCOPE);
						}
						stopTracking();
					}
				};
			tokenTracker.startTracking();
		}
	}

	/**
	 * The loading dialog cannot be cancelled, and every listener branch dismisses it. The user
	 * name joins last and first name with no separator. For example, first_name "Anna" and
	 * last_name "Lee" give "LeeAnna".
	 */
	private void requestVK(final VKAccessToken token) {
		final Dialog dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setCancelable(false);
		dialog.show();

		VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name"));
		request.secure = true;
		request.useSystemLanguage = false;

		long requestId = request.registerObject();

		// 通过注册 id 取回请求后立即取消注册
		request = VKRequest.getRegisteredRequest(requestId);
		request.unregisterObject();
		request.executeWithListener(new VKRequest.VKRequestListener() {

				@Override
				public void onComplete(VKResponse response) {
					dialog.dismiss();
					try {
						// If parsing fails, only a stack trace is printed and loginSuccess is
						// never called. The id, token and secret come from the access token, not
						// from the response.
						String firstname = response.json.getJSONArray("response").getJSONObject(0).getString("first_name");
						String lastname = response.json.getJSONArray("response").getJSONObject(0).getString("last_name");
						String userName = lastname + firstname;
						String userId = token.userId;
						String accessToken = token.accessToken;
						String secret = token.secret;
						loginSuccess(userName, userId, accessToken, secret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(VKError error) {
					// Request errors only dismiss the dialog, even in start mode, so the callback
					// is not told.
					dialog.dismiss();
				}

				@Override
				public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
					dialog.dismiss();
				}
			});
	}

	private void loginSuccess(String userName, String userId, String accessToken, String secret) {
		Log.d(TAG, "vk userName=" + userName);
		Log.d(TAG, "vk userId=" + userId);
		// The data array order is type, name, id, token, secret, and the first onCallback argument
		// is 1 for success.
		if (loginType == TYPE_TEMP_LOGIN) {
			String action = "action.login";
			String[] data = {"type.vk", userName, userId, accessToken, secret};
			DataCache.getInstance().importParams.billingCallback
					.onCallback(1, action, data);
		} else {
			Account account = new Account();
			account.setType("type.vk");
			AccountManager.setCurrentAccount(account);

			// 显示黑色霸王框
			BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
			blackDialogAccount.account = account;
			blackDialogAccount.userName = userName;
			blackDialogAccount.userId = userId;
			blackDialogAccount.token = accessToken;
			blackDialogAccount.secret = secret;
			DataCache.getInstance().blackDialogAccount = blackDialogAccount;
			// Start mode sends the same five fields, read back from the record just cached, in the
			// same order as the temporary-login branch.
			if (loginType == TYPE_START) {
				String action = "action.login";
				String[] data = {blackDialogAccount.account.getType(), blackDialogAccount.userName,
						blackDialogAccount.userId, blackDialogAccount.token, blackDialogAccount.secret};
				DataCache.getInstance().importParams.billingCallback
						.onCallback(1, action, data);
			} else {
				// 登录成功，跳转到 BlackDialogPage
				((IPageManager) getContext()).forward(BlackDialogPage.class);
				((IPageManager) getContext()).clearAllPageStack();
			}
		}
	}
}
