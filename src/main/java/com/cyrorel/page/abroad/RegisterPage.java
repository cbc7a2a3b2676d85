/*
 * Shows the account registration page and sends the new account to the server. For the three
 * BUTTERFLY billing versions, onCreate asks the server once for a suggested account name and
 * caches it in the static userName, so later instances reuse it. onClick checks the account and
 * password, then waits for GoogleAdId to finish before sending the registration session. One
 * HttpApp carries both requests, and onHttpResult tells them apart by session identity. A
 * successful registration saves the account, passes it to BlackDialogPage through DataCache and
 * clears the page stack.
 */
package com.cyrorel.page.abroad;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.TextViewProtocol;
import com.cyrorel.session.abroad.RegisterCommonSessionAbroad;
import com.cyrorel.session.abroad.RegisterSquenceSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.RegisterSquenceResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.Res;

public class RegisterPage extends AbstractDialogPage implements View.OnClickListener,OnHttpResultListener{
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private EditText inputAccount;
	private View buttonDelete;
	private EditText inputPwd;

	private Button buttonRegister;
	private HttpApp httpApp;
	
	private HttpSession registerSquenceSession;
	private HttpSession registerCommonSession;
	/**
	 * Static, so the suggested name outlives this page instance and no second suggestion request
	 * is sent. It is cleared only after a registration with exactly this name succeeds.
	 */
	private static String userName;
	private String accountString;
	private String pwdString;
	private TextView buttonProtocol;

	@Override
	public int createLayoutId() {
		if(Integer.valueOf(DataCache.getInstance().gameId) == 109){
			return Res.getConfigLayoutId("register_activity");
		}
		return Res.getLayoutId("register_activity");
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView)findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("register_title"));
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		inputAccount = (EditText)findViewById(Res.getViewId("register_input_account"));
		inputAccount.setHint(Res.getString("register_input_account"));
		
		inputPwd = (EditText)findViewById(Res.getViewId("register_input_pwd"));
		inputPwd.setHint(Res.getString("register_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		
		buttonDelete = findViewById(Res.getViewId("register_input_button_delete"));
		buttonDelete.setOnClickListener(this);
		
		buttonProtocol = (TextView)findViewById(Res.getViewId("register_button_protocol"));
		
		buttonRegister = (Button)findViewById(Res.getViewId("register_button_register"));
		buttonRegister.setOnClickListener(this);
		buttonRegister.setText(Res.getString("register_button"));
		
		
		// One HttpApp serves both the suggestion and the registration session, and both replies
		// arrive in onHttpResult.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
		
		int gameId = Integer.valueOf(DataCache.getInstance().gameId);
		// Billing versions not listed here fall to default, where the protocol text is wired up
		// instead of fetching a suggested name.
		switch(DataCache.getInstance().billingVersion){
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			if(gameId == 44){// 该游戏显示单独的注册说明
				buttonProtocol.setVisibility(View.VISIBLE);
				buttonProtocol.setText(Res.getString("tz_register"));
			}else{
				buttonProtocol.setVisibility(View.GONE);
			}
			// The suggestion is fetched only when none is cached; otherwise the cached name is put
			// into the field directly.
			if(userName == null){
				registerSquenceSession = new RegisterSquenceSessionAbroad();
				httpApp.request(registerSquenceSession);
			}else{
				inputAccount.setText(userName);
			}
			break;
		default:
			// Game id 109 hides the protocol text; every other id gets it through
			// TextViewProtocol.
			if(gameId != 109){
				buttonProtocol.setVisibility(View.VISIBLE);
				TextViewProtocol.setProtocol(getPageManager(), buttonProtocol);
			}else{
				buttonProtocol.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)){
			getActivity().finish();
			String action = "action.login";
			// Closing reports code 0 with action.login and no data through importParams, not
			// userCenterParams.
			DataCache.getInstance().importParams.billingCallback.onCallback(0,action,null);
		}else if(v.equals(buttonBack)){
			getPageManager().backward();
		}else if(v.equals(buttonDelete)){
			// Only the account field is cleared; the password is kept.
			inputAccount.setText("");
		}else if(v.equals(buttonRegister)){
			accountString = inputAccount.getText().toString();
			if(TextUtils.isEmpty(accountString)){
				MyAlertDialog.show(getContext(), Res.getString("register_input_account"));
				return;
			}
			pwdString = inputPwd.getText().toString();
			if(TextUtils.isEmpty(pwdString)){
				MyAlertDialog.show(getContext(), Res.getString("register_input_pwd"));
				return;
			}
			
			switch(DataCache.getInstance().billingVersion){
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
			case DEFAULT:
				// The account passes if it equals the cached suggestion, is a valid email, or
				// passes checkAccount. The checks short-circuit, so checkAccount runs only when
				// the first two fail and is left to report the problem.
				if(!(accountString.equals(userName) || BillingStringUtil.isValidEmail(accountString) || AccountCheck.checkAccount(getContext(), accountString))){
					return;
				}
				break;
			default:
				// Other versions require a valid email of 6 to 25 characters inclusive. For
				// example, an address of 5 characters that passes isValidEmail is still rejected
				// with account_invalid_length.
				if(!BillingStringUtil.isValidEmail(accountString)){
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_email"));
					return;
				}
				if(accountString.length() < 6 || accountString.length() > 25){
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_length"));
					return;
				}
			}
			
			// The single password field is passed as both entries, so only the format rules of
			// checkPwd apply.
			if(AccountCheck.checkPwd(getContext(), accountString, pwdString, pwdString)){
				new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
					
					@Override
					public void onComplete() {
						// The fields are read when onComplete runs. The flag is true when the
						// account matches the suggestion ignoring case, while the check in onClick
						// compares exactly.
						registerCommonSession = new RegisterCommonSessionAbroad(accountString,pwdString,accountString.equalsIgnoreCase(userName));
						httpApp.request(registerCommonSession);
					}
				});
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if(httpResult.isSuccess()){
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String)httpSession.getResponseData();
			if(httpSession.equals(registerSquenceSession)){
				RegisterSquenceResponse response = new RegisterSquenceResponse(responseString);
				// On code 1 the suggested name is cached statically and shown; any other code
				// leaves the field unchanged.
				if(response.getCode() == 1){
					userName = response.getAccount();
					inputAccount.setText(userName);
				}
			}else if(httpSession.equals(registerCommonSession)){
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if(response.getCode() == 1){
					// 注册成功
					if(accountString.equals(userName)){
						userName = null;
					}
					
					Account currentAccount = new Account();
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					currentAccount.setType("type.common");
					AccountManager.setAccount(currentAccount);
					
					// The new account and isRegister "1" are handed to BlackDialogPage through
					// DataCache before it is opened.
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = currentAccount;
					DataCache.getInstance().blackDialogAccount.isRegister = "1";
					
					// This page forwards first and then clears the page stack, so back cannot
					// return to the registration form.
					getPageManager().forward(BlackDialogPage.class);
					getPageManager().clearAllPageStack();
				}else{
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
