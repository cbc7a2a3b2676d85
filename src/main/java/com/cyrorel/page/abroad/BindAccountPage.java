/*
 * Binds the current guest or third-party login to an account name and password. onCreate wires the
 * views and shows or hides the protocol link by billing version. onClick checks the input and asks
 * LoginHttpApp to run a bind request, whose session is built only when the request runs.
 * onHttpResult matches the reply to that session and, on code 1, writes the new credentials into
 * the current account. bindSuccess then reports the old and new credentials to the import callback
 * and moves to BlackDialogPage.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.TextViewProtocol;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.abroad.BindAccountThirdSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

public class BindAccountPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private View buttonClose;
	private EditText inputAccount, inputPwd;
	private TextView textOrder, buttonProtocol;
	private Button button;
	/**
	 * Holds the session last built for a bind request, so onHttpResult can tell its own reply from
	 * other results by equals.
	 */
	private HttpSession bindAccountSession;
	/**
	 * Set in onClick and read later by the session factory and by onHttpResult, so they hold
	 * whatever was typed at the last click that passed the empty checks.
	 */
	private String accountString, pwdString;

	public int createLayoutId() {
		return Res.getLayoutId("bind_account_activity");
	}

	public void onCreate(Bundle savedInstanceState) {
		// SDK内置的关闭按钮
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		// Any exception from the logo lookup is swallowed, so the page still builds without a
		// logo.
		try {
			// logo
			ImageView imageView = (ImageView) findViewById(Res.getViewId("bind_account_image_logo"));
			imageView.setImageResource(ResUtil.getDrawableId(Res.getPrefix() + "logo"));
		} catch (Exception e) {
		}
		inputAccount = (EditText) findViewById(Res.getViewId("bind_account_input_account"));
		inputAccount.setHint(Res.getString("bind_account_input_account"));
		inputPwd = (EditText) findViewById(Res.getViewId("bind_account_input_pwd"));
		inputPwd.setHint(Res.getString("bind_account_input_pwd"));
		textOrder = (TextView) findViewById(Res.getViewId("bind_text_order"));
		textOrder.setText(Res.getString("bind_account_order_text"));
		buttonProtocol = (TextView) findViewById(Res.getViewId("bind_button_protocol"));
		button = (Button) findViewById(Res.getViewId("bind_account_button"));
		button.setText(Res.getString("bind_account_button"));
		button.setOnClickListener(this);
		int gameId = Integer.valueOf(DataCache.getInstance().gameId);
		// These three billing versions hide the protocol link; every other version shows it and
		// binds it through TextViewProtocol.
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT: {
			buttonProtocol.setVisibility(View.GONE);
			// For game id 44 only, the order text is replaced with the tz_register string.
			if (gameId == 44) {
				textOrder.setText(Res.getString("tz_register"));
			}
		}
			break;
		default:
			buttonProtocol.setVisibility(View.VISIBLE);
			TextViewProtocol.setProtocol(getPageManager(), buttonProtocol);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(button)) {
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_account_input_account"));
				return;
			}
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_account_input_pwd"));
				return;
			}
			// The account rules depend on the billing version, the same three versions as in
			// onCreate.
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT: {
				// 邮箱或普通账号均可
				if (!BillingStringUtil.isValidEmail(accountString)
						&& !AccountCheck.checkAccount(getContext(), accountString)) {
					return;
				}
				break;
			}
			default: {
				// Other versions need a valid email of 6 to 25 characters, so a 5-character
				// address is rejected by the length check even if it is a valid email.
				if (!BillingStringUtil.isValidEmail(accountString)) {
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_email"));
					return;
				}
				if (accountString.length() < 6 || accountString.length() > 25) {
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_length"));
					return;
				}
				break;
			}
			}
			// The same password goes into both password positions because this form has one
			// password field; the request is sent only when the check passes.
			if (AccountCheck.checkPwd(getContext(), accountString, pwdString, pwdString)) {
				LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),
						new LoginHttpApp.RequestHttpSessionListener() {
							public HttpSession getRequestHttpSession() {
								String type = AccountManager.getCurrentAccount().getType();
								// The session type is picked when the request runs: "type.common"
								// and "type.random" accounts use BindAccountSessionAbroad, and any
								// other type uses the third-party bind session.
								if (type.equals("type.common") || type.equals("type.random")) {
									bindAccountSession = new BindAccountSessionAbroad(accountString, pwdString);
								} else {
									bindAccountSession = new BindAccountThirdSessionAbroad(accountString, pwdString);
								}
								return bindAccountSession;
							}
						});
				loginHttpApp.setOnHttpResultListener(this);
				loginHttpApp.request();
			}
		}
	}

	public void onHttpResult(HttpResult httpResult) {
		// Results that are not successful get no handling in this method.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(bindAccountSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// Code 1 means the bind succeeded; any other code shows the server message and
				// leaves the account unchanged.
				if (response.getCode() == 1) {
					// 成功
					Account currentAccount = AccountManager.getCurrentAccount();
					// The old credentials are read before the setters overwrite them, because
					// bindSuccess reports old and new values together.
					String oldAccountString = currentAccount.getAccount();
					String oldPwdString = currentAccount.getPwd();
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					AccountManager.setBindAccount(currentAccount);
					bindSuccess(oldAccountString, oldPwdString);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Subclasses override this to change what happens after a bind, while onHttpResult stays
	 * shared.
	 */
	protected void bindSuccess(String oldAccountString, String oldPwdString) {
		Account currentAccount = AccountManager.getCurrentAccount();
		String accountString = currentAccount.getAccount();
		String pwdString = currentAccount.getPwd();
		String action = "action.bind.account";
		if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
			// Args are ordered new account, new password, old account, old password.
			String[] args = new String[] { accountString, pwdString, oldAccountString, oldPwdString };
			DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
		} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
			String[] args = new String[] { accountString, BillingEncode.MD5(pwdString), oldAccountString,
					BillingEncode.MD5(oldPwdString) };
			DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
		}
		// The bound account is handed to BlackDialogPage through DataCache before the forward.
		DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
		DataCache.getInstance().blackDialogAccount.account = currentAccount;
		getPageManager().forward(BlackDialogPage.class);
		// 绑定账号成功后回退到BlackDialogPage
		getPageManager().clearAllPageStack();
	}
}
