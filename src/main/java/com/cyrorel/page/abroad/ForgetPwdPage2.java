/*
 * Finishes password recovery for the account passed under "account" by the previous page. The user
 * enters the emailed captcha and the new password twice, and may ask for another email. The send
 * button's countdown starts at once, because the page is reached only after a successful send, and
 * it restarts after each successful resend. A successful reset stores the account with its new
 * password through AccountManager, trims the page stack and steps back. Both requests share one
 * HttpApp, and onHttpResult tells them apart by comparing sessions.
 */
package com.cyrorel.page.abroad;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ForgetPwdResetEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.Res;

public class ForgetPwdPage2 extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack;

	private EditText inputCaptcha;
	private EditText inputPwd;
	private EditText inputPwd2;
	private Button buttonSend;
	private Button button;
	
	private String accountString;
	private String pwdString;
	private String captchaString;

	private ButtonCountDown buttonCountDown;

	private HttpApp httpApp;

	private HttpSession forgetPwdSendEmailSession;
	private HttpSession forgetPwdResetEmailSession;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("forget_pwd2_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set by ForgetPwdPage when it forwards here. getPageArgs must carry it, since every
		// request below uses this value.
		accountString = getPageArgs().getString("account");
		
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("forget_pwd_title"));
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		inputCaptcha = (EditText) findViewById(Res.getViewId("forget_pwd_input_captcha"));
		inputCaptcha.setHint(Res.getString("forget_pwd_input_captcha"));
		inputPwd = (EditText) findViewById(Res.getViewId("forget_pwd_input_pwd"));
		inputPwd.setHint(Res.getString("forget_pwd_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		inputPwd2 = (EditText) findViewById(Res.getViewId("forget_pwd_input_pwd2"));
		inputPwd2.setHint(Res.getString("forget_pwd_input_pwd_repeat"));
		inputPwd2.setTypeface(Typeface.SANS_SERIF);
		
		buttonSend = (Button) findViewById(Res.getViewId("forget_pwd_button_send"));
		buttonSend.setText(Res.getString("forget_pwd_button_send"));
		buttonSend.setOnClickListener(this);
		button = (Button) findViewById(Res.getViewId("forget_pwd_button"));
		button.setText(Res.getString("forget_pwd_button2"));
		button.setOnClickListener(this);
		
		buttonCountDown = new ButtonCountDown(buttonSend);
		// Started right away because the previous page forwards here only after its email was
		// sent.
		buttonCountDown.start(60);

		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonBack)) {
			getPageManager().backward();
		} else if (view.equals(buttonSend)) {
			// Resend uses the same session type as the previous page and runs no checks before the
			// request.
			forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(accountString);
			httpApp.request(forgetPwdSendEmailSession);
		} else if (view.equals(button)) {
			// Checks run in order (password, repeat, captcha) and stop at the first empty field,
			// whose hint is shown as the alert.
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(), Res.getString("forget_pwd_input_pwd"));
			} else {
				String pwdString2 = inputPwd2.getText().toString();
				if (TextUtils.isEmpty(pwdString2)) {
					MyAlertDialog.show(getContext(), Res.getString("forget_pwd_input_pwd2"));
				} else {
					captchaString = inputCaptcha.getText().toString();
					if (TextUtils.isEmpty(captchaString)) {
						MyAlertDialog.show(getContext(), Res.getString("forget_pwd_input_captcha"));
					} else {
						// The reset request is sent only when AccountCheck.checkPwd returns
						// true.
						if (AccountCheck.checkPwd(getContext(), accountString, pwdString, pwdString2)) {
							forgetPwdResetEmailSession = new ForgetPwdResetEmailSessionAbroad(accountString, captchaString, pwdString);
							httpApp.request(forgetPwdResetEmailSession);
						}
					}
				}
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			// Results that are not successful are dropped silently. For both sessions the response
			// body is read as a String.
			String responseData = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseData);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(), Res.getString("forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					// The countdown restarts only when the server confirms the resend with code 1.
					buttonCountDown.start(60);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdResetEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseData);
				if (response.getCode() == 1) {
					// Only the account name and the new password are set on the saved account
					// here.
					Account account = new Account();
					account.setAccount(accountString);
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					// clearPageStack(1) runs before backward, so the step back happens on the
					// trimmed stack.
					getPageManager().clearPageStack(1);
					getPageManager().backward();
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
