/*
 * Sends a caller-supplied request with a session id. It logs in first when no session id is held,
 * and logs in again when the request reply carries code 211002 or 211003. request() resets the
 * retry budget, creates the HttpApp once with itself as listener, and sends either the login
 * session or the caller's request session. onHttpResult sorts each successful result by which
 * stored session it belongs to. The static sessionId is shared by every instance and is
 * overwritten by each login reply and each request reply.
 */
package com.cyrorel.session.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.abroad.BillingLoginThirdSessionAbroad;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.session.response.BillingLoginThirdResponse;
import com.cyrorel.util.Res;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpApp implements OnHttpResultListener{
	private static final String TAG = "@CyroRel." + LoginHttpApp.class.getSimpleName();

	/**
	 * Null means no login has happened yet; a request reply without a sessionId field sets it back
	 * to null, so the next request() logs in first.
	 */
	public static String sessionId;

	private HttpSession requestSession;
	private HttpSession loginSession;
	private Context context;
	private HttpApp httpApp;
	private OnHttpResultListener onHttpResultListener;
	/**
	 * Budget of request rounds: each invalid-session reply takes one, and any other reply code
	 * sets it to zero.
	 */
	private int retriesLeft;

	private RequestHttpSessionListener requestHttpSessionListener;

	public LoginHttpApp(Context context, RequestHttpSessionListener requestHttpSessionListener) {
		this.context = context;
		this.requestHttpSessionListener = requestHttpSessionListener;
	}

	public void setOnHttpResultListener(OnHttpResultListener l) {
		onHttpResultListener = l;
	}

	private Context getContext() {
		return context;
	}

	public void request() {
		// Worked example: two replies of 211002 take the budget from 3 to 2 and then to 1, each
		// followed by a new login; a third takes it to 0 and the result goes to the listener, so
		// there are at most two re-logins per request().
		retriesLeft = 3;
		// The HttpApp is built once and reused, and this object receives all of its results.
		if (httpApp == null) {
			httpApp = new HttpApp(context);
			httpApp.setOnHttpResultListener(this);
		}

		if (sessionId == null) {
			// no session yet: log in first, then send the actual request
			createLoginSession();
			// The dialog stays open because the real request follows the login.
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(loginSession);
		} else {
			requestSession = requestHttpSessionListener.getRequestHttpSession();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(requestSession);
		}
	}

	private void createLoginSession() {
		String accountString = AccountManager.getCurrentAccount().getAccount();
		String pwdString = AccountManager.getCurrentAccount().getPwd();
		String type = AccountManager.getCurrentAccount().getType();
		Log.d(TAG, "accountString=" + accountString + ",type=" + type);
		// Accounts of type "type.common" or "type.random" log in with account and password; any
		// other type uses the third-party login session, which takes no arguments.
		if (type.equals("type.common") || type.equals("type.random")) {
			loginSession = new BillingLoginSessionAbroad(accountString, pwdString);
		} else {
			loginSession = new BillingLoginThirdSessionAbroad();
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();

			// Results are matched by equality against the two stored sessions; a result that
			// matches neither is dropped.
			if (httpSession.equals(loginSession)) {
				BaseJsonResponse resp = new BaseJsonResponse(responseString);
				// A code of 1 means the login succeeded; the reply is then parsed again with the
				// response class that matches the session createLoginSession chose.
				if (resp.getCode() == 1) {
					String type = AccountManager.getCurrentAccount().getType();
					if (type.equals("type.common") || type.equals("type.random")) {
						BillingLoginResponse response = new BillingLoginResponse(responseString);
						sessionId = response.getSessionId();
					} else {
						BillingLoginThirdResponse response = new BillingLoginThirdResponse(responseString);
						sessionId = response.getSessionId();
					}

					// A null or empty session id counts as a failed login: the dialog closes, a
					// localized "login_fail" toast shows, and the caller's listener is not told.
					if(!TextUtils.isEmpty(sessionId)){
						requestSession = requestHttpSessionListener.getRequestHttpSession();
						httpApp.setDialogAutoDismiss(true);
						httpApp.request(requestSession);
					}else{
						httpApp.dialogDismiss();
						Toast.makeText(getContext(), Res.getString("login_fail"), Toast.LENGTH_SHORT).show();
					}

				} else {
					// The server's own message is shown and the caller's listener is not called.
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(requestSession)) {
				BaseSessionResponse resp = new BaseSessionResponse(responseString);
				// The shared session id is replaced even when this reply has no sessionId field,
				// in which case it becomes null.
				sessionId = resp.getSessionId();

				// codes 211002/211003 mean the session is invalid: log in again
				if (resp.getCode() == 211002 || resp.getCode() == 211003) {
					retriesLeft -= 1;
				} else {
					retriesLeft = 0;
				}
				Log.d("@CyroRel.", "LoginHttpApp retriesLeft: " + retriesLeft);
				if (retriesLeft > 0) {
					createLoginSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(loginSession);
				} else {
					// The caller's listener sees the final request result and failed HTTP results,
					// never successful login results.
					httpApp.dialogDismiss();
					if (onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			}

		} else if (onHttpResultListener != null) {
			// HttpApp has dismissed the dialog for a failed result.
			onHttpResultListener.onHttpResult(httpResult);
		}
	}

	/**
	 * Reads the optional sessionId field from a request reply; a parse error is printed and leaves
	 * the field null.
	 */
	private class BaseSessionResponse extends AbstractBaseResponse {
		private String sessionId;

		public BaseSessionResponse(String responseJson) {
			setResponseJson(responseJson);
			try {
				JSONObject jsonObj = new JSONObject(responseJson);
				if (jsonObj.has("sessionId")) {
					sessionId = jsonObj.getString("sessionId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getSessionId() {
			return sessionId;
		}
	}

	/**
	 * Supplies the request to send; it is called again after each successful login, so one
	 * request() can call it several times.
	 */
	public interface RequestHttpSessionListener {
		public HttpSession getRequestHttpSession();
	}
}
