/*
 * Reuses the bind form from BindAccountPage with its own layout and a back button, and reports
 * success to the user-center callback instead of the import callback. super.onCreate runs first
 * and looks up views by id, including title_button_close and the protocol link, so this layout
 * needs them too.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.Res;

public class BindAccountPage2 extends BindAccountPage {

	private TextView textTitle;
	private View buttonBack;
	/**
	 * A separate field from the parent's private button, looked up by the same id, so the parent's
	 * onClick still recognises clicks on it as bind requests.
	 */
	private Button button;

	public int createLayoutId() {
		return Res.getLayoutId("bind_account2_activity");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("bind_account_title"));
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		button = (Button) findViewById(Res.getViewId("bind_account_button"));
		button.setText(Res.getString("bind_account_button2"));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			// Back goes one page back; every other click, the bind button included, goes to the
			// parent's handler.
			getPageManager().backward();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void bindSuccess(String oldAccountString, String oldPwdString) {
		// The activity is finished before the callback, and unlike the parent this does not
		// forward to BlackDialogPage or set blackDialogAccount.
		getActivity().finish();
		Account currentAccount = AccountManager.getCurrentAccount();
		String accountString = currentAccount.getAccount();
		String pwdString = currentAccount.getPwd();
		String action = "action.bind.account";
		if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
			String[] args = new String[] { accountString, pwdString, oldAccountString, oldPwdString };
			// Same argument order and MD5 rule as the parent, but sent to
			// userCenterParams.billingCallback.
			DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, args);
		} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
			String[] args = new String[] { accountString, BillingEncode.MD5(pwdString), oldAccountString,
					BillingEncode.MD5(oldPwdString) };
			DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, args);
		}
	}
}
