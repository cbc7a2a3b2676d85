/*
 * Binds an email address in two steps. A click on the captcha button checks the typed address and
 * asks the server to send a code. Only after the server answers with code 1 does the page lock the
 * address, start the countdown on that button and reveal the code field and the bind button. A
 * click on the bind button then sends the stored address with the typed code. Both requests go
 * through LoginHttpApp with this page as result listener, and onHttpResult tells them apart by
 * comparing the returned session with the two session fields.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.base.LoginHttpApp.RequestHttpSessionListener;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.Res;

public class BindEmailPage2 extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;

	private EditText inputEmail;
	private Button buttonCaptcha;
	private EditText inputCaptcha;
	private Button button;

	/**
	 * Address read on the last captcha click. The bind request reuses it rather than rereading the
	 * input, which is disabled once a code has been sent.
	 */
	private String email;
	private String captcha;

	/**
	 * Drives the captcha button after a successful send. It is built in onCreate, so onHttpResult
	 * relies on onCreate having run first.
	 */
	private ButtonCountDown buttonCountDown;

	private HttpSession bindEmailSendSession;
	private HttpSession bindEmailSession;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("bind_email_activity");
	}

	@Override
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
		
		// Hidden until a send succeeds, so the bind step cannot be reached before a code is
		// requested.
		inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);

		buttonCountDown = new ButtonCountDown(buttonCaptcha);

	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonBack)) {
			getPageManager().backward();
		} else if (view.equals(buttonClose)) {
			getActivity().finish();
		} else if (view.equals(buttonCaptcha)) {
			email = inputEmail.getText().toString();
			// Empty input shows the input hint as the alert. A non-empty address must still pass
			// BillingStringUtil.isValidEmail before any request goes out.
			if (TextUtils.isEmpty(email)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_email_input"));
			} else if (!BillingStringUtil.isValidEmail(email)) {
				MyAlertDialog.show(getContext(), Res.getString("account_invalid_email"));
			} else {
				requestBindEmailSend();
			}
		} else if (view.equals(button)) {
			captcha = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				MyAlertDialog.show(getContext(), Res.getString("bind_input_captcha"));
			} else {
				requestBindEmail();
			}
		}
	}

	private void requestBindEmailSend() {
		// The session is created inside the callback, when LoginHttpApp asks for it, and stored in
		// the field so onHttpResult can match the result against it by equals.
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new RequestHttpSessionListener() {
			@Override
			public HttpSession getRequestHttpSession() {
				bindEmailSendSession = new BindEmailSendSessionAbroad(email);
				return bindEmailSendSession;
			}
		});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	private void requestBindEmail() {
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new RequestHttpSessionListener() {
			@Override
			public HttpSession getRequestHttpSession() {
				// Sends the email kept from the captcha step together with the captcha from the
				// latest bind click.
				bindEmailSession = new BindEmailSessionAbroad(email, captcha);
				return bindEmailSession;
			}
		});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Results that are not successful are ignored here, and no message is shown.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			if (httpSession.equals(bindEmailSendSession)) {
				String responseData = (String) httpSession.getResponseData();
				BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
				// Code 1 counts as success. Any other code shows the server's message and leaves
				// the page as it was, so the user can request again.
				if (baseJsonResponse.getCode() == 1) {
					Toast.makeText(getContext(), Res.getString("bind_send_ok"), Toast.LENGTH_SHORT).show();
					inputEmail.setEnabled(false);
					buttonCountDown.start(60);
					inputCaptcha.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(bindEmailSession)) {
				String responseData = (String) httpSession.getResponseData();
				BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
				if (baseJsonResponse.getCode() == 1) {
					// A successful bind steps back to the previous page instead of closing the
					// activity.
					getPageManager().backward();
				} else {
					Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
