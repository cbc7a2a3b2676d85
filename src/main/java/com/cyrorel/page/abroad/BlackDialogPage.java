/*
 * Shows a short account notice sized to the screen, then after three seconds closes the activity
 * and reports a login to the game through the billing callback held in DataCache. The account
 * comes from DataCache.blackDialogAccount, read in onCreate. Accounts of type "type.random" get
 * the update texts and image; other accounts show the user name or account string. onResume
 * schedules the delayed report on the main looper and onPause cancels it, so the report fires only
 * if the page stays resumed for the full delay. The button forwards to a binding or login page
 * chosen by account type.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.Res;

public class BlackDialogPage extends AbstractDialogPage implements OnClickListener {

	private TextView text1;
	private TextView text2;
	private ImageView buttonImage;
	private TextView buttonText;
	private View button;

	private BlackDialogAccount tempAccount;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("black_dialog_activity");
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// Portrait uses 85% of screen width and 35% of screen height. Landscape uses 60% of the
		// width and a 16:9 height taken from that width, so a 1920-pixel-wide screen gives 1152 by
		// 648. Any other orientation keeps WRAP_CONTENT for both.
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (0.85 * screenWidth);
			height = (int) (0.35 * screenHeight);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (0.60 * screenWidth);
			height = (int) (0.60 * screenWidth * 9.0 / 16.0);
		}
		return new ViewGroup.LayoutParams(width, height);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		text1 = (TextView) findViewById(Res.getViewId("black_dialog_text1"));
		// These change texts are the defaults; the random-account branch below overwrites them.
		text1.setText(Res.getString("black_dialog_change_text1"));
		text2 = (TextView) findViewById(Res.getViewId("black_dialog_text2"));
		text2.setText(Res.getString("black_dialog_change_text2"));
		buttonImage = (ImageView) findViewById(Res.getViewId("black_dialog_button_image"));
		buttonText = (TextView) findViewById(Res.getViewId("black_dialog_button_text"));
		buttonText.setText(Res.getString("black_dialog_button_change"));
		button = findViewById(Res.getViewId("black_dialog_button"));
		button.setOnClickListener(this);

		// Read once here, and the runnable and onClick use this reference, so a later replacement
		// of DataCache.blackDialogAccount is not seen by this page.
		tempAccount = DataCache.getInstance().blackDialogAccount;
		if (tempAccount.account.getType().equals("type.random")) {
			text1.setText(Res.getString("black_dialog_update_text1"));
			text2.setText(Res.getString("black_dialog_update_text2"));
			buttonImage.setImageResource(Res.getDrawableId("black_dialog_update"));
			buttonText.setText(Res.getString("black_dialog_button_update"));
		} else {
			// Non-random accounts show the user name, falling back to the account string when the
			// name is null.
			if (tempAccount.userName != null) {
				text1.setText(tempAccount.userName);
			} else {
				text1.setText(tempAccount.account.getAccount());
			}
		}
	}

	private Handler handler;
	// Closes the dialog and reports the login to the game once the delay has passed
	protected Runnable waitingRunnable = new Runnable() {
		@Override
		public void run() {
			getActivity().finish();
			// When both userId and token are present, the third-party parameter layout is used.
			// Otherwise the type, account, password and isRegister are sent.
			if (tempAccount.userId != null && tempAccount.token != null) {
				String callbackCmd = "action.login";
				String accountType = tempAccount.account.getType();
				// After type, name, id and token, each type appends its own extra values: facebook
				// adds the business token, vk and twitter add the secret, and kakao adds two image
				// paths. Any other type sends only those four values.
				if (accountType.equals("type.facebook")) {
					String[] params = new String[] {
							accountType, 
							tempAccount.userName,
							tempAccount.userId, 
							tempAccount.token, 
							tempAccount.tokenBusiness
					};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
				} else if (accountType.equals("type.vk")) {
					String[] params = new String[] {
							accountType, 
							tempAccount.userName,
							tempAccount.userId, 
							tempAccount.token, 
							tempAccount.secret
					};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
				} else if (accountType.equals("type.twitter")) {
					String[] params = new String[] {
							accountType, 
							tempAccount.userName,
							tempAccount.userId, 
							tempAccount.token, 
							tempAccount.secret
					};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
				} else if (accountType.equals("type.kakao")) {
					String[] params = new String[] {
							accountType, 
							tempAccount.userName,
							tempAccount.userId, 
							tempAccount.token,
							tempAccount.thumbnailImagePath,
							tempAccount.profileImagePath
					};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
				} else {
					String[] params = new String[] {
							accountType, 
							tempAccount.userName,
							tempAccount.userId, 
							tempAccount.token
					};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
				}
			} else {
				String callbackCmd = "action.login";
				String[] params = null;
				// NORMAL sends the password as stored, and PWD_MD5 sends BillingEncode.MD5 of it.
				// For any other callback type, params stays null and the callback receives null.
				if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
					params = new String[] { 
							tempAccount.account.getType(), 
							tempAccount.account.getAccount(), 
							tempAccount.account.getPwd(),
							tempAccount.isRegister
					};
				} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
					params = new String[] { 
							tempAccount.account.getType(), 
							tempAccount.account.getAccount(), 
							BillingEncode.MD5(tempAccount.account.getPwd()),
							tempAccount.isRegister
					};
				}
				DataCache.getInstance().importParams.billingCallback.onCallback(1, callbackCmd, params);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// A new handler is created on each resume, and onPause removes the runnable from it, so
		// every resume restarts the full 3000 ms wait.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(waitingRunnable, 3000);

	}

	@Override
	public void onPause() {
		super.onPause();

		handler.removeCallbacks(waitingRunnable);

	}

	@Override
	public void onClick(View view) {
		// Random accounts go to the bind page. Kakao accounts go to LoginStartPage and all other
		// accounts to LoginAdapterPage, both with STATE_LOGIN_CHANGE.
		if (tempAccount.account.getType().equals("type.random")) {
			getPageManager().forward(BindAccountPage.class, false);
		} else {
			if (tempAccount.account.getType().equals("type.kakao")) {
				Bundle args = new Bundle();
				args.putInt(LoginStartPage.STATE, LoginStartPage.STATE_LOGIN_CHANGE);
				getPageManager().forward(LoginStartPage.class, args, false);
			} else {
				Bundle args = new Bundle();
				args.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
				getPageManager().forward(LoginAdapterPage.class, args, false);
			}
		}
	}

}
