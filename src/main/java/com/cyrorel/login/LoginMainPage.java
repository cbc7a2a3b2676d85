/*
 * Shows the first dialog of the login flow: it picks a layout from the cached billing version and
 * game settings, binds the account, registration and third-party sign-in buttons, and routes each
 * click. A third-party click records a login type string, and onActivityResult later uses it to
 * pass results to the matching login singleton. The random-register button either reuses a stored
 * random account or fetches an advertising id and sends a registration request, whose reply
 * arrives in onHttpResult. Both of those paths put the account into the shared DataCache, forward
 * to BlackDialogPage and clear the page stack. Closing or going back finishes the activity and
 * reports code 0 to the billing callback.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingFunction;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.RegisterPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

public class LoginMainPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private static final String TAG = "@CyroRel." + LoginMainPage.class.getSimpleName();
	
	/**
	 * The four listed billing versions use layout v1 or v2, chosen by isThirdBtnShow. Amazon has
	 * its own layout. Every other version goes to the default branch, where game id 109 takes a
	 * config layout and the rest depend on isVisibleVK, the billing version and the device locale.
	 */
	@Override
	public int createLayoutId() {
		int layoutId = 0;
		switch (DataCache.getInstance().billingVersion) {
		case GOOGLE_JAPAN:
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			if (DataCache.getInstance().isThirdBtnShow) {
				layoutId = Res.getLayoutId("login_main_activity_v1");
			} else {
				layoutId = Res.getLayoutId("login_main_activity_v2");
			}
			break;
		case AMAZON:
			layoutId = Res.getLayoutId("login_main_activity_amazon");
			break;
		default:
			if (Integer.valueOf(DataCache.getInstance().gameId) == 109) {
				layoutId = Res.getConfigLayoutId("login_main_activity");
			} else {
				if(!DataCache.getInstance().isVisibleVK){ 
					if(DataCache.getInstance().billingVersion == BillingVersion.GOOGLE_RUSSIA){
						layoutId = Res.getLayoutId("vk_s_login_main_activity");
					} else if(DataCache.getInstance().billingVersion == BillingVersion.GOOGLE && getActivity().getResources().getConfiguration().locale.getCountry().equals("RU")){
						layoutId = Res.getLayoutId("vk_s_login_main_activity");
					} else {
						layoutId = Res.getLayoutId("login_main_activity");
					}
				} else {
					layoutId = Res.getLayoutId("login_main_activity");
				}
			}
			break;
		}
		return layoutId;
	}
	
	/**
	 * Views are bound in onCreate. A field whose binding throws inside a try block keeps its last
	 * value, and a null field never matches in onClick because v.equals(null) is false.
	 */
	private View buttonClose;
	private Button buttonLogin;
	private Button buttonRandomRegister;
	private Button buttonRegister;
	
	private LinearLayout layoutThird;
	
	/**
	 * Each third-party button stays null unless BillingFunction allows that provider. Facebook, VK
	 * and Twitter also reset their button to null when their init returns false.
	 */
	private View buttonFacebook;
	private View buttonGoogle;
	private View buttonAmazon;
	private View buttonVK;
	private View buttonTwitter;
	
	private ImageView buttonVersion;
	/**
	 * Counts taps on the version logo. Taps one to three raise it to 3, and the fourth tap shows
	 * the version dialog and resets it to 0.
	 */
	private int buttonVersionClickCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Close and login are bound without a guard, so every chosen layout needs them. The
		// optional widgets below are wrapped in try blocks, and any exception while binding them
		// is swallowed so the page still opens.
		super.onCreate(savedInstanceState);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		buttonLogin = (Button) findViewById(Res.getViewId("main_login_button_login"));
		buttonLogin.setText(Res.getString("main_login_button_snail"));
		buttonLogin.setOnClickListener(this);
		
		try {
			buttonRandomRegister = (Button) findViewById(Res.getViewId("main_login_button_random_register"));
			buttonRandomRegister.setText(Res.getString("main_login_button_random"));
			buttonRandomRegister.setOnClickListener(this);
		} catch (Exception e) {
			
		}
		
		try {
			// 注册按钮
			buttonRegister = (Button) findViewById(Res.getViewId("main_login_button_register"));
			buttonRegister.setText(Res.getString("main_login_button_register"));
			buttonRegister.setOnClickListener(this);
		} catch (Exception e) {
		
		}
		
		
		// For game id 109 buttonVersion stays null, so the version-tap branch in onClick never
		// matches.
		if (Integer.valueOf(DataCache.getInstance().gameId) != 109) {
			buttonVersion = (ImageView) findViewById(Res.getViewId("login_button_version"));
			buttonVersion.setImageResource(ResUtil.getDrawableId(Res.getPrefix() + "logo"));
			buttonVersion.setOnClickListener(this);
		}
		
		
		try {
			// 选择其他登录方式
			TextView textView = (TextView) findViewById(Res.getViewId("main_login_text_other_login"));
			textView.setText(Res.getString("main_login_text_other_login"));
		} catch (Exception e) {
		
		}
		
		try {
			// 蜗牛账号登录
			TextView textView = (TextView) findViewById(Res.getViewId("main_login_text_snail_login"));
			textView.setText(Res.getString("main_login_text_snail_login"));
		} catch (Exception e) {
		
		}
		
		// 登录方式
		
		if (BillingFunction.hasLoginFacebook()) {
			try {
				buttonFacebook = findViewById(Res.getViewId("main_login_button_facebook"));
				buttonFacebook.setOnClickListener(this);
				// The listener is already attached when the button is nulled, so clicks still
				// reach onClick but match no branch.
				if (!LoginFacebook.getInstance().init(getContext())) {
					buttonFacebook = null;
				}
			} catch (Exception e) {
			}
		}
		if (BillingFunction.hasLoginGoogle()) {
			try {
				buttonGoogle = findViewById(Res.getViewId("main_login_button_google"));
				buttonGoogle.setOnClickListener(this);
				LoginGoogle.getInstance().init(getContext());
			} catch (Exception e) {
			}
		}
		if (BillingFunction.hasLoginAmazon()) {
			try {
				buttonAmazon = findViewById(Res.getViewId("main_login_button_amazon"));
				buttonAmazon.setOnClickListener(this);
				LoginAmazon.getInstance().init(getContext());
			} catch (Exception e) {
			}
		}
		
		if (BillingFunction.hasLoginVK()) {
			try {
				buttonVK = findViewById(Res.getViewId("main_login_button_vk"));
				buttonVK.setOnClickListener(this);
				if (!LoginVK.getInstance().init(getContext())) {
					buttonVK = null;
				}
			} catch (Exception e) {
			}
		}
		if (BillingFunction.hasLoginTwitter()) {
			try {
				buttonTwitter = findViewById(Res.getViewId("main_login_button_twitter"));
				buttonTwitter.setOnClickListener(this);
				if (!LoginTwitter.getInstance().init(getContext())) {
					buttonTwitter = null;
				}
			} catch (Exception e) {
			}
		}
		
		// Created last and set to report to this page; the random-registration request sent from
		// onClick depends on it.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// loginType is only set once a third-party button has been clicked. A result arriving
		// before that matches no branch and is dropped.
		if ("type.facebook".equals(loginType)) {
			LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if ("type.google".equals(loginType)) {
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if ("type.amazon".equals(loginType)) {
			// Amazon 登录不处理 Activity 结果
		} else if ("type.vk".equals(loginType)) {
			LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if ("type.twitter".equals(loginType)) {
			LoginTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		getActivity().finish();
		
		String action = "action.login";
		if (DataCache.getInstance().importParams != null && DataCache.getInstance().importParams.billingCallback != null) {
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is compared with each field in turn, and the first match wins. The
		// third-party branches check for null explicitly before comparing.
		if (v.equals(buttonClose)) {
			getActivity().finish();
			// 把取消的结果返回给游戏
			
			String action = "action.login";
			if (DataCache.getInstance().importParams != null && DataCache.getInstance().importParams.billingCallback != null) {
				DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
			}
			
		} else if(v.equals(buttonVersion)){
			if(buttonVersionClickCount < 3){
				buttonVersionClickCount ++;
			} else {
				buttonVersionClickCount = 0;
				MyAlertDialog.show(getContext(), BillingService.VERSION);
			}
		} else if (v.equals(buttonRandomRegister)) {
			// 查询本机是否有随机账号，如有重复使用
			final Account account = AccountManager.getRandomAccount();
			
			// A stored random account becomes the active account, and the flow goes straight to
			// BlackDialogPage without a network call.
			if (account == null) {
				// 没有，重新注册
				
				// 获取google advertising id
				new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
					
					@Override
					public void onComplete() {
						// The session is built only after the advertising id lookup completes. It
						// is kept so onHttpResult can tell this reply apart from any other
						// session's.
						registerRandomSession = new RegisterRandomSessionAbroad();
						httpApp.request(registerRandomSession);
					}
				});
			} else {
				AccountManager.setAccount(account);
				
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = account;
				getPageManager().forward(BlackDialogPage.class);
				
				// 清空堆栈
				getPageManager().clearAllPageStack();
			}
			
		} else if(v.equals(buttonLogin)){
			getPageManager().forward(LoginPage.class);
		} else if(v.equals(buttonRegister)){
			getPageManager().forward(RegisterPage.class);
		}else if (buttonFacebook != null && v.equals(buttonFacebook)) {
			// Remembered so onActivityResult can route the provider's result. A later click on
			// another provider overwrites it.
			loginType = "type.facebook";
			
			LoginFacebook.getInstance().login();
		} 
		else if (buttonGoogle != null && v.equals(buttonGoogle)) {
			loginType = "type.google";
			
			LoginGoogle.getInstance().login(LoginGoogle.TYPE_LOGIN);
			
		} else if (buttonAmazon != null && v.equals(buttonAmazon)) {
			loginType = "type.amazon";
			
			LoginAmazon.getInstance().login();
		} else if (buttonVK != null && v.equals(buttonVK)) {
			loginType = "type.vk";
			Log.d(TAG, loginType);
			LoginVK.getInstance().login();
		} else if (buttonTwitter != null && v.equals(buttonTwitter)) {
			loginType = "type.twitter";
			
			LoginTwitter.getInstance().login();
		}
	}
	
	/**
	 * Null until a third-party button is clicked; holds one of the type.* strings compared in
	 * onActivityResult.
	 */
	private String loginType;
	
	private HttpApp httpApp;
	/**
	 * Replaced each time a new random registration starts, so only the latest request's reply is
	 * acted on.
	 */
	private HttpSession registerRandomSession;
	
	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			// The raw response is cast to String and parsed by RegisterRandomResponse.
			String responseString = (String) httpSession.getResponseData();		
			if (httpSession.equals(registerRandomSession)) {
				RegisterRandomResponse response = new RegisterRandomResponse(responseString);
				if (response.getCode() == 1) {
					// 随机账号注册成功
					
					String accountName = response.getAccount();
					String pwd = response.getPwd();
					
					Account account = new Account();
					account.setType("type.random");
					account.setAccount(accountName);
					account.setPwd(pwd);
					account.setAid(response.getAid());
					
					// The account is saved as the random account first, so a later random-register
					// click reuses it instead of registering again.
					AccountManager.setRandomAccount(account);
					
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = account;
					// isRegister "1" marks this account in DataCache as newly registered, unlike
					// the reuse path in onClick, which leaves the flag unset.
					DataCache.getInstance().blackDialogAccount.isRegister = "1";
					getPageManager().forward(BlackDialogPage.class);
					
					// 清空堆栈
					getPageManager().clearAllPageStack();
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
