/*
 * Starts password recovery in two steps. The check button sends the typed account to the server.
 * If that account has an email bound, the page shows the email as formatted by
 * BillingStringUtil.showEmail, locks the account field and reveals the hidden layout. The send
 * button then asks the server to email the account, and on success forwards to ForgetPwdPage2 with
 * the account under the key "account". One HttpApp built in onCreate carries both requests, and
 * onHttpResult matches the returned session against the two session fields.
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

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ForgetPwdQueryEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.ForgetPwdQueryEmailResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;

public class ForgetPwdPage extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack;

	private EditText inputAccount;
	private Button buttonCaptcha;
	private View layout;
	private TextView textEmailTitle;
	private TextView textEmail;
	private Button button;

	/**
	 * Set on each check click and reused by the send request. The account input is disabled once a
	 * bound email is found, so the value sent matches what was checked.
	 */
	private String accountString;

	private HttpApp httpApp;

	private HttpSession forgetPwdQueryEmailSession;
	private HttpSession forgetPwdSendEmailSession;

	@Override
	public int createLayoutId() {
		// gameId must be numeric text, because Integer.valueOf throws NumberFormatException
		// otherwise. The value 109 picks the config layout instead of the regular one.
		String gameId = DataCache.getInstance().gameId;
		if (Integer.valueOf(gameId) == 109) {
			return Res.getConfigLayoutId("forget_pwd_activity");
		} else {
			return Res.getLayoutId("forget_pwd_activity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("forget_pwd_title"));
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		inputAccount = (EditText) findViewById(Res.getViewId("forget_pwd_input_account"));
		inputAccount.setHint(Res.getString("forget_pwd_input_account"));
		buttonCaptcha = (Button) findViewById(Res.getViewId("forget_pwd_button_check"));
		buttonCaptcha.setText(Res.getString("forget_pwd_button_check"));
		buttonCaptcha.setOnClickListener(this);

		layout = findViewById(Res.getViewId("forget_pwd_layout"));
		// INVISIBLE rather than GONE, so the layout keeps its space until a successful check shows
		// it.
		layout.setVisibility(View.INVISIBLE);
		textEmailTitle = (TextView) findViewById(Res.getViewId("forget_pwd_text_title"));
		textEmailTitle.setText(Res.getString("forget_pwd_text_title"));
		textEmail = (TextView) findViewById(Res.getViewId("forget_pwd_text_email"));

		button = (Button) findViewById(Res.getViewId("forget_pwd_button"));
		button.setText(Res.getString("forget_pwd_button1"));
		button.setOnClickListener(this);

		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonBack)) {
			getPageManager().backward();
		} else if (view.equals(buttonCaptcha)) {
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), Res.getString("forget_pwd_input_account"));
			} else {
				forgetPwdQueryEmailSession = new ForgetPwdQueryEmailSessionAbroad(accountString);
				httpApp.request(forgetPwdQueryEmailSession);
			}
		} else if (view.equals(button)) {
			// No validation happens here; it sends whatever accountString holds from the last
			// check click.
			forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(accountString);
			httpApp.request(forgetPwdSendEmailSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdQueryEmailSession)) {
				ForgetPwdQueryEmailResponse response = new ForgetPwdQueryEmailResponse(responseData);
				if (response.getCode() == 1) {
					// Code 1 with no bound email means recovery by email cannot be used, and the
					// page stays unchanged.
					if (!response.isBind()) {
						Toast.makeText(getContext(), Res.getString("forget_pwd_error_can_not_use"), Toast.LENGTH_SHORT).show();
					} else {
						textEmail.setText(BillingStringUtil.showEmail(response.getEmail()));
						inputAccount.setEnabled(false);
						// The check button is hidden so the lookup cannot be repeated once an
						// email has been found.
						buttonCaptcha.setVisibility(View.INVISIBLE);
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseData);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(), Res.getString("forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					Bundle args = new Bundle();
					// ForgetPwdPage2 reads this key in onCreate and uses it for its resend and
					// reset requests.
					args.putString("account", accountString);
					getPageManager().forward(ForgetPwdPage2.class, args);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
