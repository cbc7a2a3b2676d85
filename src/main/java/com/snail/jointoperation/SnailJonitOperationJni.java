/*
 * Declares the native entry points through which the Java layer reports results to the game's
 * native code, along with the int result codes passed to them. Every method is static native, so
 * its native implementation must be loaded before the first call or the call throws
 * UnsatisfiedLinkError. Values repeat across groups, for example 0 means pay success, init
 * success, login cancel and share cancel, so a code's meaning depends on the method it is passed
 * to.
 */
package com.snail.jointoperation;

public class SnailJonitOperationJni {

    /**
	 * 支付成功用
	 */
	public static final int SNAIL_PAY_SUCCESS = 0;

	/**
	 * 支付失败用
	 */
	public static final int SNALI_PAY_FAILED = 1;

	/**
	 * 支付取消用
	 */
	public static final int SNAIL_PAY_CALCEL = 2;

	/**
	 * 平台初始化成功用
	 */
	public static final int SNAIL_PLATFORM_INIT_SUCCESS = 0;

	/**
	 * 平台初始化失败用
	 */
	public static final int SNAIL_PLATFORM_INIT_FAILED = 1;

	/**
	 * 平台登录取消用
	 */
	public static final int SNAIL_LOGIN_STATUS_CANCEL = 0;

	/**
	 * 平台登录失败用
	 */
	public static final int SNAIL_LOGIN_STATUS_FAIL = 1;
	
	/**
	 * The value 100 keeps this code apart from the login status codes 0 to 3.
	 */
	public static final int SNAIL_SWITCH_ACCOUNT_SUCCESS = 100;

	/**
	 * 平台登录成功
	 */
	public static final int SNAIL_LOGIN_STATUS_SUCCESS = 2;
	
	/**
	 * 平台游客登录成功
	 */
	public static final int SNAIL_LOGIN_STATUS_GUEST_SUCCESS = 3;
	


	/*
	 * define share facebook result status
	 */
	public static final int SNAIL_SHARE_SUCCESS = 1;
	/**
	 * Share codes differ from pay codes: for sharing, 1 is success and 0 is cancel, while for
	 * paying, 0 is success.
	 */
	public static final int SNAIL_SHARE_CANCLE = 0;
	public static final int SNAIL_SHARE_FAIL = 2;

	
    /**
     * JNI resolves these by package, class and method name, so renaming any of them breaks the
     * link to native code.
     */
    public static native void OnInit(int code);
    public static native void OnLogin(int code, String serid,String token);
    public static native void OnLoginEx(int code, String serid,String token, String orther, String type);
    public static native void OnCreateOrderNoRes(String orderNo);
    public static native void OnCreateOrderNoResEx(String tokenSessionKey, int ret);
    public static native void OnCreateOrderNoResExt(String orderNo, int result, String GMID);
	public static native void OnCreateOrderNoResTencentEx(String status, String purchaseOrderID, String purchaseStatus, String tencentStackID, String roleID, String roleName, String serverID, String paymentDesc);
	public static native void onInstallIllegaLApp();
	public static native void onRunningIllegaLApp();
    
	public static native void OnShareFacebook(int code);
	public static native void OnShareVK(int code);
	public static native void OnShareTwitter(int code);
	public static native void OnPay(int code);
	public static native void onFacebookFriendList(String serverid, String jsoStr);
	public static native void onRequsetFBFriendInvite(int code);
	public static native void setDeepLinkPackageID(String deepLinkPackageID);

	public static native void onSwitchAccountFinished(int code,String serid,String token);

	public static native  void OnAccountReg(int code, int accountId, String type, String account, String nsId, String leftTime);

	public static native void onBindEmail();

	public static native  void  onBackPressed();

	public static native  void  onNotEnoughMemorySize();
	
	public static native void onDestroy();
	public static native void onResume();
	public static native void onPause();

	public static native void onSystemSetLanguage();

	public static native void onIllegalOprite();

	public static native void doScreenShot(String path);

	public static native void onTencentPay(String pfKey, String pf, String openKey, String zoneID, String tencentPayLevel, String tencentPayMoney, String tencentCurrency, String sdkCpUserID, String sdkOrderID);
}
