/*
 * Keeps billing-side state in a private SharedPreferences file through the get and put helpers of
 * BaseConfiguration. That state covers identifiers, remembered accounts, the floating icon's
 * position and visibility, and subscription strings. When nothing has been saved, string getters
 * fall back to "", the float coordinates to 0 and the hide flag to false.
 */
package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrorel.utils.BaseConfiguration;

/**
 * 
 * ClassName: BillingConfiguration
 */
public class BillingConfiguration extends BaseConfiguration {

	/**
	 * 
	 * Description:构造方法
	 * 
	 * @param context
	 */
	public BillingConfiguration(Context context) {
		super(context);
	}

	@Override
	protected SharedPreferences getSharedPreferences(Context context) {
		// The ".Billing" suffix keeps these keys in their own file, apart from other preferences
		// of the same package, and MODE_PRIVATE limits access to this app.
		return context.getSharedPreferences(context.getPackageName() + ".Billing", Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * Description:获取uuid
	 * 
	 * @return
	 */
	public String getUUID() {
		return getString("uuid", "");
	}

	/**
	 * 
	 * Description:设置uuid
	 * 
	 * @param uuid
	 */
	public void setUUID(String uuid) {
		putString("uuid", uuid, true);
	}

	/**
	 * 
	 * Description:获取账号
	 * 
	 * @return
	 */
	public String getAccount() {
		return getString("account", "");
	}

	/**
	 * 
	 * Description:设置账号
	 * 
	 * @param account
	 */
	public void setAccount(String account) {
		putString("account", account, true);
	}

	/**
	 *
	 * Description:获取当前登录的账号
	 *
	 * @return
	 */
	public String getCurrentAccount() {
		return getString("currentAccount", "");
	}

	/**
	 *
	 * Description:设置当前账号
	 *
	 * @param account
	 */
	public void setCurrentAccount(String account) {
		putString("currentAccount", account, true);
	}

	/**
	 * 
	 * Description:获取浮标x位置
	 * 
	 * @return
	 */
	public int getFloatX() {
		return getInt("float_x", 0);
	}

	/**
	 * 
	 * Description:获取浮标y位置
	 * 
	 * @return
	 */
	public int getFloatY() {
		return getInt("float_y", 0);
	}

	/**
	 * 
	 * Description:设置浮标位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setFloatPlace(int x, int y) {
		// Both coordinates are set together here under float_x and float_y, while getFloatX and
		// getFloatY read them separately.
		putInt("float_x", x, true);
		putInt("float_y", y, true);
	}

	/**
	 * 
	 * Description:获取浮标状态
	 * 
	 * @return
	 */
	public boolean getFloatHide() {
		return getBoolean("float_hide", false);
	}

	/**
	 * 
	 * Description:设置浮标状态
	 * 
	 * @param isHide
	 */
	public void setFloatHide(boolean isHide) {
		putBoolean("float_hide", isHide, true);
	}

	/**
	 * 
	 * Description:获取aidArray
	 * 
	 * @return
	 */
	public String getSendAd() {
		// The methods are named SendAd, but the key is "aidArray". The string is stored and
		// returned as-is, with no parsing.
		return getString("aidArray", "");
	}

	/**
	 * 
	 * Description:设置aidArray
	 * 
	 * @param aidArray
	 */
	public void setSendAd(String aidArray) {
		putString("aidArray", aidArray, true);
	}

	/**
	 * 
	 * Description:设置google支付订阅信息
	 * 
	 * @param googleOrderId
	 * @param subsStr
	 */
	public void setGoogleSubs(String googleOrderId, String subsStr) {
		// The order id itself is the preference key, so each order gets its own entry in the same
		// file as the fixed keys above. getGoogleSubs returns "" for an id never stored.
		putString(googleOrderId, subsStr, true);
	}

	/**
	 * 
	 * Description:获取google支付订阅信息
	 * 
	 * @return
	 */
	public String getGoogleSubs(String googleOrderId) {
		return getString(googleOrderId, "");
	}
}
