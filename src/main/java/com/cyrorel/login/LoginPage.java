/*
 * Shows the account-and-password login dialog with a drop-down list of stored accounts. The fields
 * are prefilled from the current account when it is a common or random type. Picking a popup entry
 * fills both fields and keeps that Account in selectAccount. Text watchers drop selectAccount when
 * the user edits a field, guarded by isClear so fills made by inputAccount and inputPwd keep it.
 * Login puts either the selected account or a new common-type account into DataCache and forwards
 * to BlackDialogPage. Each popup row can also delete its stored account.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.BillingService;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.ForgetPwdPage;
import com.cyrorel.page.abroad.RegisterPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Game id 109 takes the config variant of the same layout name.
	 */
	@Override
	public int createLayoutId() {
		int layoutId = 0;
		if (Integer.valueOf(DataCache.getInstance().gameId) == 109) {
			layoutId = Res.getConfigLayoutId("login_activity");
		} else {
			layoutId = Res.getLayoutId("login_activity");
		}		
		return layoutId;
	}
	
	private View buttonClose;
	private View buttonBack;
	private EditText inputAccount;
	private EditText inputPwd;
	private View buttonLogin;
	private View buttonForgetPwd;
	
	private ImageView buttonVersion;
	private int buttonVersionClickCount;
	
	// popup
	private ImageView buttonPopup;
	/**
	 * Anchor of the drop-down and the source of its width.
	 */
	private View layoutAccount;
	
	private int popupWidth;
	private ListView listView;
	/**
	 * Rows are built from AccountManager's list in the same order, so a row position is also an
	 * index into getAll(). Deletions must remove from both lists to keep them aligned.
	 */
	private List<Map<String, String>> data;
	private SimpleAdapter adapter;
	private PopupWindow popupWindow;
	
	/**
	 * Makes initPopupWindow build the popup and its rows only once. After that the row list
	 * changes only through deletions.
	 */
	private boolean isCreate;
	
	private TextView buttonRegister;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		inputAccount = (EditText) findViewById(Res.getViewId("login_input_account"));
		
		inputAccount.setHint(Res.getString("login_input_account"));
		
		// For game id 109 buttonVersion stays null, so its onClick branch never matches.
		if (Integer.valueOf(DataCache.getInstance().gameId) != 109) {
			buttonVersion = (ImageView) findViewById(Res.getViewId("login_button_version"));
			buttonVersion.setImageResource(ResUtil.getDrawableId(Res.getPrefix() + "logo"));
			buttonVersion.setOnClickListener(this);
		}
		
		
		inputPwd = (EditText) findViewById(Res.getViewId("login_input_pwd"));
		
		inputPwd.setHint(Res.getString("login_input_pwd"));
		
		
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		
		buttonLogin = findViewById(Res.getViewId("login_button_login"));
		buttonLogin.setOnClickListener(this);
		
		buttonForgetPwd = findViewById(Res.getViewId("login_button_forget_pwd"));
		buttonForgetPwd.setOnClickListener(this);
		
		buttonPopup = (ImageView) findViewById(Res.getViewId("login_button_popup"));
		buttonPopup.setOnClickListener(this);
		
		layoutAccount = findViewById(Res.getViewId("login_layout_account"));

		try{
			// 注册
			buttonRegister = (TextView) findViewById(Res.getViewId("login_button_register"));
			buttonRegister.setText(Res.getString("main_login_button_register"));
			buttonRegister.setOnClickListener(this);
		} catch (Exception e) {
		
		}
				
		inputAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isClear) {
					inputPwd("");
					selectAccount = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		inputPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isClear) {
					selectAccount = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		// 设置当前账号
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			String type = account.getType();
			// Other account types leave both fields empty and selectAccount null.
			if (type.equals("type.common") || type.equals("type.random")) {
				inputAccount(AccountManager.getCurrentAccount().getAccount());
				inputPwd(AccountManager.getCurrentAccount().getPwd());
				selectAccount = account;
			}
			
		}
	}
	
	private boolean isClear = true;
	private Account selectAccount;
	
	@Override
	public void onClick(View v) {
		// Close finishes the activity and reports a cancelled login with code 0 and action.login.
		// Back only returns to the previous page.
		if (v.equals(buttonClose)) {
			getActivity().finish();
			// 把取消的结果返回给游戏
			
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
			
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
		}  else if(v.equals(buttonVersion)){
			// As on the main page, the fourth tap shows the version dialog and resets the count.
			if(buttonVersionClickCount < 3){
				buttonVersionClickCount ++;
			} else {
				buttonVersionClickCount = 0;
				MyAlertDialog.show(getContext(), BillingService.VERSION);
			}
		} else if (v.equals(buttonForgetPwd)) {
			getPageManager().forward(ForgetPwdPage.class);
		}else if (v.equals(buttonLogin)) {
			// 检测账号密码输入内容
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), Res.getString("login_input_account"));
			} else {
				pwdString = inputPwd.getText().toString();
				if (TextUtils.isEmpty(pwdString)) {
					MyAlertDialog.show(getContext(), Res.getString("login_input_pwd"));
				} else {
					
					// A selected account is used as stored, password included, and becomes the
					// active account. The watchers ensure the fields were not edited after it was
					// picked. Otherwise an unsaved common-type Account is built from the typed
					// text.
					if (selectAccount != null) {
						AccountManager.setAccount(selectAccount);
						
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = selectAccount;
					} else {
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = new Account();
						DataCache.getInstance().blackDialogAccount.account.setAccount(accountString);
						DataCache.getInstance().blackDialogAccount.account.setPwd(pwdString);
						DataCache.getInstance().blackDialogAccount.account.setType("type.common");
					}
					getPageManager().forward(BlackDialogPage.class);
					
					// 清空堆栈
					getPageManager().clearAllPageStack();
				}
			}
			
		} else if (v.equals(buttonPopup)) {
			// Built on the first tap rather than in onCreate, when layoutAccount has been laid out
			// and getWidth() returns its real size.
			initPopupWindow();
			showPopup();
		} else if (v.equals(buttonRegister)) {
			getPageManager().forward(RegisterPage.class);
		}
	}
	
	private String pwdString;
	
	private String accountString;
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		dismissPopup();
		
		List<Account> accounts = AccountManager.getAccountList().getAll();
		Account account = accounts.get(position);
		
		inputAccount(account.getAccount());
		inputPwd(account.getPwd());
		
		selectAccount = account;
	}
	
	private void showPopup() {
		// With no stored accounts nothing is shown. initPopupWindow also skips building in that
		// case, so popupWindow stays null.
		if (AccountManager.getAccountList().length() != 0) {
			popupWindow.showAsDropDown(layoutAccount);
			buttonPopup.setImageResource(Res.getDrawableId("popup2"));
		}
	}
	
	private void dismissPopup() {
		popupWindow.dismiss();
	}
	
	private void initDatas() {
		data = new ArrayList<>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			// A random account is shown as the login_text_random_account string, a space and then
			// the name. Other types show the bare name.
			if (account.getType().equals("type.random")) {
				map.put("account", Res.getString("login_text_random_account") + " " + account.getAccount());
			} else {
				map.put("account", account.getAccount());
			}
			data.add(map);
		}
	}
	
	private void initPopupWindow() {
		if (AccountManager.getAccountList().length() != 0 && !isCreate) {
			isCreate = true;
			initDatas();
			
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			// 初始化一个PopUpWindow
			View popup = layoutInflater.inflate(Res.getLayoutId("login_popup_layout"), null);
			listView = (ListView) popup.findViewById(Res.getViewId("login_popup_listview"));
			listView.setOnItemClickListener(this);
			
			// 弹窗宽度与账号输入栏一致
			popupWidth = layoutAccount.getWidth();
			// The last argument makes the popup focusable. Outside touch plus a transparent
			// background lets a tap outside dismiss it.
			popupWindow = new PopupWindow(popup, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The dismiss listener restores the closed icon however the popup was
					// dismissed; showPopup sets the open icon.
					buttonPopup.setImageResource(Res.getDrawableId("popup1"));
				}
			});
			int resource = Res.getLayoutId("login_popup_item");
			// Binds each row's "account" value to the login_popup_text view.
			String[] from = { "account" };
			int[] to = { Res.getViewId("login_popup_text") };
			adapter = new PopupAdapter(getContext(), data, resource, from, to);
			
			listView.setAdapter(adapter);
		}
	}
	
	private void inputAccount(String account) {
		// isClear is lowered around setText because setText fires onTextChanged synchronously. The
		// watchers then treat the change as programmatic and keep selectAccount.
		isClear = false;
		
		inputAccount.setText(account);
		
		isClear = true;
	}
	
	private void inputPwd(String pwd) {
		isClear = false;
		
		inputPwd.setText(pwd);
		
		isClear = true;
	}
	
	private int getDrawableId(String name) {
		return ResUtil.getDrawableId(Res.getPrefix() + name);
	}
	
	
	/**
	 * Extends SimpleAdapter only to attach a delete handler to each row's button as it is bound.
	 */
	private class PopupAdapter extends SimpleAdapter {
		
		public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			View button = view.findViewById(Res.getViewId("login_popup_button"));
			
			// position is captured when the row is bound. After a deletion the adapter is notified,
			// and the rows are rebound with the new indices.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭Popup
					dismissPopup();
					
					// 弹出删除dialog
					MyAlertDialog dialog = new MyAlertDialog(getContext());
					dialog.setMessage(Res.getString("login_alert_text_message"));
					dialog.setNegativeButton(Res.getString("login_alert_text_cancel"), null);
					dialog.setPositiveButton(Res.getString("login_alert_text_delete"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除
							List<Account> accounts = AccountManager.getAccountList().getAll();
							Account account = accounts.get(position);
							
							AccountManager.removeAccount(account);
							
							Account currentAccount = AccountManager.getCurrentAccount();
							if (currentAccount != null) {
								// Accounts are matched by account name, not by object identity.
								if (account.getAccount().equals(currentAccount.getAccount())) {
									AccountManager.clearCurrentAccount();
								}
							}
							
							if (account.getAccount().equals(inputAccount.getText().toString())) {
								inputAccount("");
								inputPwd("");
								selectAccount = null;
							}
							
							// Runs after removeAccount, so the row list shrinks by one along with
							// the stored list.
							data.remove(position);
							adapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}
			});
			return view;
		}
		
	}
	
	
	
}
