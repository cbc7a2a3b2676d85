/*
 * Binds an email address in two steps: one request sends a captcha to the email, and a second
 * request binds the email with that captcha. The captcha field and bind button stay hidden until
 * the send succeeds, and the email field is then locked so the bind request uses the address that
 * got the captcha. Both requests go through LoginHttpApp, and onHttpResult tells them apart by
 * comparing the reply's session with the two saved session fields. A successful bind goes back one
 * page and reports the email to the user-center callback.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.Res;

public class BindEmailPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack, buttonClose;
	private EditText inputEmail, inputCaptcha;
	private Button buttonCaptcha;
	private Button button;
	private ButtonCountDown buttonCountDown;
	private String email, captcha;
	/**
	 * Each field is replaced every time its request runs, so only the latest send or bind reply is
	 * matched.
	 */
	private HttpSession bindEmailSendSession, bindEmailSession;

	public int createLayoutId() {
		return Res.getLayoutId("bind_email_activity");
	}

	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("bind_email_title"));
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		inputEmail = (EditText) findViewById(Res.getViewId("bind_email_input"));
		inputEmail.setHint(Res.getString("bind_email_input"));
		buttonCaptcha = (Button) findViewById(Res.getViewId("bind_email_button_captcha"));
		buttonCaptcha.setText(Res.getString("bind_button_captcha"));
		buttonCaptcha.setOnClickListener(this);
		inputCaptcha = (EditText) findViewById(Res.getViewId("bind_email_input_captcha"));
		inputCaptcha.setHint(Res.getString("bind_input_captcha"));
		button = (Button) findViewById(Res.getViewId("bind_email_button"));
		button.setText(Res.getString("bind_button"));
		button.setOnClickListener(this);
		// Hidden until a captcha send returns code 1.
		inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		// Drives the captcha button's countdown after each successful send.
		buttonCountDown = new ButtonCountDown(buttonCaptcha);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(buttonCaptcha)) {
			// The email is saved here, once checked, and reused by requestBindEmail, so the bind
			// request carries the email that got the captcha.
			String input = inputEmail.getText().toString();
			if (TextUtils.isEmpty(input)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_email_input"));
				return;
			}
			if (!BillingStringUtil.isValidEmail(input)) {
				MyAlertDialog.show(getContext(), Res.getString("account_invalid_email"));
				return;
			}
			email = input;
			requestBindEmailSend();
		} else if (v.equals(button)) {
			// Only an empty captcha is rejected here; the server checks the value.
			captcha = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_input_captcha"));
				return;
			}
			requestBindEmail();
		}
	}

	private void requestBindEmailSend() {
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSessionListener() {
			public HttpSession getRequestHttpSession() {
				// Built when LoginHttpApp asks for the session, using the email saved at the
				// captcha click.
				bindEmailSendSession = new BindEmailSendSessionAbroad(email);
				return bindEmailSendSession;
			}
		});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	private void requestBindEmail() {
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSessionListener() {
			public HttpSession getRequestHttpSession() {
				bindEmailSession = new BindEmailSessionAbroad(email, captcha);
				return bindEmailSession;
			}
		});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	/**
	 * Results that are not successful, and results from sessions other than the two saved ones,
	 * get no handling here.
	 */
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			if (httpSession.equals(bindEmailSendSession)) {
				String responseString = (String) httpSession.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					// 发送成功
					Toast.makeText(getContext(), Res.getString("bind_send_ok"), Toast.LENGTH_SHORT).show();
					// Locking the email keeps it the same as the address saved for the bind
					// request.
					inputEmail.setEnabled(false);
					// Starts a 60-step countdown on the captcha button after each send that
					// returns code 1.
					buttonCountDown.start(60);
					inputCaptcha.setVisibility(View.VISIBLE);
					// A later send can succeed again while these stay visible; it only restarts
					// the countdown.
					button.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(bindEmailSession)) {
				String responseString = (String) httpSession.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					// The page goes back first, then the callback gets the bound email as its only
					// argument.
					getPageManager().backward();
					String action = "action.bind.email";
					DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action,
							new String[] { email });
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
