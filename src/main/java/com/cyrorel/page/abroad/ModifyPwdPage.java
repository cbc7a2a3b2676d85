/*
 * Shows a dialog page where the current account changes its password, then sends the change to the
 * server. onCreate binds the views and labels the page with the current account name. onClick
 * checks the three fields and keeps the old and new password in fields. requestModifyPwd reads
 * those fields later when the HTTP layer asks for its session, and onHttpResult reads them again
 * when the reply arrives. On a success code the new password is stored on the account, the page
 * steps back, and the result is reported through the billing callback.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ModifyPwdSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.ModifyPwdResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.Res;

public class ModifyPwdPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	
	private TextView textAccount;
	private EditText inputOldPwd;
	private EditText inputNewPwd1;
	private EditText inputNewPwd2;
	
	private Button button;
	
	private HttpSession modifyPwdSession;
	
	private String oldPwd;
	private String pwdString;

	@Override
	public int createLayoutId() {
		// Game id 109 resolves the layout through Res.getConfigLayoutId; every other id uses the
		// regular layout lookup.
		if(Integer.valueOf(DataCache.getInstance().gameId) == 109){
			return Res.getConfigLayoutId("modify_pwd_activity");
		}
		return Res.getLayoutId("modify_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		textTitle = (TextView)findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("modify_pwd_title"));
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		textAccount = (TextView)findViewById(Res.getViewId("modify_pwd_text_account"));
		// The label is the resource prefix joined directly to the account name, with no separator
		// added here.
		textAccount.setText(Res.getString("modify_pwd_text_account")+AccountManager.getCurrentAccount().getAccount());
		
		inputOldPwd = (EditText)findViewById(Res.getViewId("modify_pwd_input_old_pwd"));
		inputOldPwd.setHint(Res.getString("modify_pwd_input_old_pwd"));
		
		inputNewPwd1 = (EditText)findViewById(Res.getViewId("modify_pwd_input_new_pwd1"));
		inputNewPwd1.setHint(Res.getString("modify_pwd_input_new_pwd1"));
		
		inputNewPwd2 = (EditText)findViewById(Res.getViewId("modify_pwd_input_new_pwd2"));
		inputNewPwd2.setHint(Res.getString("modify_pwd_input_new_pwd2"));
		
		button = (Button)findViewById(Res.getViewId("modify_pwd_button"));
		button.setText(Res.getString("modify_pwd_button"));
		button.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonBack)){
			getPageManager().backward();
		}else if(v.equals(buttonClose)){
			// Close finishes the whole hosting activity, while back only pops this page off the
			// page manager.
			getActivity().finish();
		}else if(v.equals(button)){
			
			// Kept in a field because the session factory in requestModifyPwd and the success
			// branch of onHttpResult read these values after this method returns.
			oldPwd = inputOldPwd.getText().toString();
			// Fields are checked in screen order, and only the first empty one is reported, using
			// its hint text as the alert.
			if(TextUtils.isEmpty(oldPwd)){
				MyAlertDialog.show(getContext(), Res.getString("modify_pwd_input_old_pwd"));
				return;
			}
			
			pwdString = inputNewPwd1.getText().toString();
			if(TextUtils.isEmpty(pwdString)){
				MyAlertDialog.show(getContext(), Res.getString("modify_pwd_input_new_pwd1"));
				return;
			}
			
			String pwdString2 = inputNewPwd2.getText().toString();
			if(TextUtils.isEmpty(pwdString2)){
				MyAlertDialog.show(getContext(), Res.getString("modify_pwd_input_new_pwd2"));
				return;
			}
			
			// Both new entries go to AccountCheck.checkPwd; on false this method returns without
			// showing any dialog of its own.
			if(!AccountCheck.checkPwd(getContext(), AccountManager.getCurrentAccount().getAccount(), pwdString, pwdString2)){
				return;
			}
			
			// This check runs only after the format checks pass, and the comparison is exact and
			// case-sensitive.
			if(pwdString.equals(oldPwd)){
				MyAlertDialog.show(getContext(), Res.getString("pwd_invalid_same_old"));
				return;
			}
			requestModifyPwd();
		}
	}
	
	private void requestModifyPwd(){
		// The session is created inside getRequestHttpSession, so it is built only when
		// LoginHttpApp asks for it. It replaces modifyPwdSession, the instance onHttpResult
		// matches against.
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),new LoginHttpApp.RequestHttpSessionListener() {
			
			@Override
			public HttpSession getRequestHttpSession() {
				modifyPwdSession = new ModifyPwdSessionAbroad(oldPwd,pwdString);
				return modifyPwdSession;
			}
		});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed results are dropped here with no message to the user.
		if(httpResult.isSuccess()){
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String)httpSession.getResponseData();
			
			// Only the most recently created password session matches, and replies for any other
			// session are ignored.
			if(httpSession.equals(modifyPwdSession)){
				ModifyPwdResponse response = new ModifyPwdResponse(responseString);
				// Code 1 means success: the new password is written to the current account and
				// saved with setAccount before the page steps back.
				if(response.getCode() == 1){
					// 修改密码成功
					Account currentAccount = AccountManager.getCurrentAccount();
					currentAccount.setPwd(pwdString);
					AccountManager.setAccount(currentAccount);
					getPageManager().backward();
					String action = "action.modify.pwd";
					// NORMAL passes the plain new password and PWD_MD5 passes its MD5 digest. Any
					// other callback type gets no callback, but the success toast still shows.
					if(DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL){
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1,action,new String[]{pwdString});
					}else if(DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5){
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1,action,new String[]{BillingEncode.MD5(pwdString)});
					}
					Toast.makeText(getContext(), Res.getString("modify_pwd_ok"), Toast.LENGTH_SHORT).show();
				}else{
					// TextUtils.isEmpty treats null as empty, so a missing errorMsg falls back to
					// getMessage.
					if(!TextUtils.isEmpty(response.getErrorMsg())){
						Toast.makeText(getContext(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}
	}

}
