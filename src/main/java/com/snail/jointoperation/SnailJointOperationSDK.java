/*
 * Gives native game code a set of static entry points into the platform SDK. Most public methods
 * pack their arguments into a Bundle on a Message whose what is one of the REQ_ codes and queue it
 * on the Handler passed to setActivity, so the real work happens in that Handler. setActivity must
 * run first, because nearly every method uses mActivity or mHandler. The class also runs two
 * polling watchers on their own HandlerThreads, one for listed installed or running packages and
 * one for low free memory, and reports what they find to native code through
 * SnailJonitOperationJni. It also reads config.ini from the setup path for push, watcher and
 * crash-report settings, schedules local notifications and switches HDMI video modes.
 */
package com.snail.jointoperation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.gl2jni.DataCollect;
import com.android.gl2jni.GL2JNIActivity;
import com.snail.MobileSDK;
import com.snail.SnailApp;
import com.snail.pushservice.SnailPush;
import com.snail.pushservice.TimerNotification;
import com.snail.statistic.log.SnailLog;
import com.snail.statistic.update.VersionUtil;
import com.snail.util.CatcherInfo;
import com.snail.util.HttpUtil;
import com.snail.util.PhoneUtil;
import com.snail.util.SnailUtil;

import talvora.hardware.hdmiswitch.HdmiSwitch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnailJointOperationSDK
{

	// package field
	static final String TAG = "appstore";
	/**
	 * Package-visible Activity set by setActivity. Most methods use it without a null check, so
	 * calling them before setActivity throws NullPointerException. init, getRunningNowPackages,
	 * getFreeMemorySize, startCheckIllegalApp and startMemoryWatcher are the ones that test it
	 * first.
	 */
	static Activity mActivity = null;
	/**
	 * Receiver of every REQ_ message sent from this class; no sender checks it for null, so every
	 * forwarding method depends on setActivity having run.
	 */
	private static Handler mHandler = null;

	/**
	 * Exit types passed to alertToExit and stored in mIllegalAppType; they are a separate number
	 * space from the REQ_ message codes, so the shared value 1 with REQ_INIT does not clash.
	 */
	public static final int INSTALL_ILLEGAL_APP = 1; // 有非法应用安装
	public static final int RUNNING_ILLEGAL_APP = 2; // 有非法进程运行

	/**
	 * Non-static inner class that holds only compile-time constants, so callers read them as
	 * SnailJointOperationSDK.AccountRegType.NAME without creating an instance.
	 */
	public class AccountRegType{
		public final static int REGIST_CMD_ONEKEY = 1;
		public final static int REGIST_CMD_COMMONREGISTER = 1001;
		public final static int REGIST_CMD_MOBILEREGISTER = 1002;
	}

	/**
	 * Returns a fixed channel string; uploadPackageSysLog builds its own channel name separately
	 * and does not use this value.
	 */
	public static String ChannelName(){
		return "snail_android";
	}

    /**
     * Set to true only by alertToExit when a pre-game check finds a package. Nothing in this class
     * sets it back to false, so once it is true every later startIllegalAppWatcher call reports at
     * once.
     */
    private static boolean mHaveIllegalApp = false;
    /**
     * Exit type recorded together with mHaveIllegalApp, so the deferred report names the kind of
     * package that was found.
     */
    private static int mIllegalAppType = INSTALL_ILLEGAL_APP;
    /**
     * One-way switch set by the first watcher started with isGameStart true. checkIllegalApp reads
     * it to end any chain that was started with isGameStart false.
     */
    private static boolean mIsRunningGame = false;
	/**
	 * Holds the last Debug value given to appSetting.
	 */
	private static int debugmodel = 0;
	private static String LOCATION_PUSH = "com.snailgame.panda.LocationPushService";
	/**
	 * Java crash report endpoint, handed to CatcherInfo.setErrorUrl in initExceptionHandler.
	 */
	private static String JavaErrorUrl = "http://crashlog.example/crashlog/api/app";
	private static String JavaErrorFileUrl = "http://crashlog.example/crashlog/api/app/file";
	/**
	 * activity初始化
	 * 
	 * @param act
	 * @param handl 处理SDK请求消息的Handler
	 */
	public static void setActivity(Activity act, Handler handl)
	{
		// Both fields are overwritten on every call, so the latest Activity and Handler receive
		// all later requests and watcher lookups.
		mActivity = act;
		mHandler = handl;
	}

	// 支持的所有屏幕方向

	/**横屏*/
	public final static int SNAIL_SCREEN_ORIENTATION_LANDSCAPE = 0;
	/**竖屏*/
	public final static int SNAIL_SCREEN_ORIENTATION_PORTRAIT = 1;
	/**自动*/
	public final static int SNAIL_SCREEN_ORIENTATION_AUTO = 4;
	/**翻转横屏*/
	public final static int SNAIL_SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	

	/**语言设置*/
	//简体中文 
	public final static int LANGUAGE_SIMPLIFIED = 0;
	//繁体中文
	public final static int LANGUAGE_TRADITIONAL = 1;
	//英文
	public final static int LANGUAGE_ENGLISH = 2;
	//俄文
	public final static int LANGUAGE_RUSSIAN = 3;
	//德文 
	public final static int LANGUAGE_GERMAN = 4;
	//法文
	public final static int LANGUAGE_FRENCH = 5;

	/**
	 * Public language index that starts at 0, the value of LANGUAGE_SIMPLIFIED; no method in this
	 * class changes it.
	 */
	public static int languageIndex = 0;
	
	/************************************************************************
	 * 功能：调整屏幕的显示方式 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void appSetting(int nscreenOrientation, int Debug){
        // The message is only queued here. The Handler processes REQ_APPSETTING on its own looper,
        // not inside this call, so Logger and MobileSDK below are set up without waiting for it.
        Message msg = Message.obtain();
        msg.what = REQ_APPSETTING;
        Bundle b = new Bundle();
        b.putInt("orientation", nscreenOrientation);
        b.putInt("debugMode", Debug);
		// Debug is kept in debugmodel and also drives Logger: 1 turns debug logging on, and any
		// other value, such as 0 or 2, turns it off.
		debugmodel = Debug;
        msg.setData(b);
        mHandler.sendMessage(msg);
		// 初始化设置
		Logger.setDebug(Debug == 1);
		MobileSDK.initialize(mActivity);
		Log.w(TAG, "SnailJointOperationSDK::appSetting");
	}

	// API

    public static final String GAMEID = "129";
    /*************************************************************************
	 * 功能: 初始化 <br>
	 * 参数：appid  – 联合运营平台的appid <br>
	 * appkey – 联合运营平台的appkey <br>
	 * serverid – 联合运营平台的serverid <br>
	 * 返回值： 无 <br>
	 **************************************************************************/
	public static void init(String appid, String appkey, String serverid, String appSecret, String channelId)
	{
		// Only mActivity is checked. Without it nothing is queued and the channel is not recorded,
		// and the call just logs an error.
		if (mActivity == null)
		{
			Log.e("SDK", "Activity Context need!!!");
		} else
		{
            Message msg = Message.obtain();
            msg.what = REQ_INIT;
            // The Bundle keys are the contract with the Handler, which reads each field by name,
            // so renaming a key here silently loses that value on the receiving side.
            Bundle b = new Bundle();
            b.putString("appid", appid);
            b.putString("appkey", appkey);
            b.putString("serverid", serverid);
            b.putString("channelId", channelId);
            msg.setData(b);
            mHandler.sendMessage(msg);
			Log.w(TAG, "SnailJointOperationSDK::init");
            // The channel id also goes into the crash-report singleton, so crash uploads made
            // after init carry it.
            CatcherInfo catcherInfo = CatcherInfo.getInstance();
            catcherInfo.setChannelID(channelId);
		}

	}

	/** 登录 */
	public final static int REQ_LOGIN = 2;

	/*************************************************************************
	 * 功能: 显示登录界面 <br>
	 * 参数：strServrID-游戏分区ID <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void login(String strServrID)
	{
        // The zone id travels under the key strServrID, the same spelling the role and rank
        // reports use.
        Message msg = Message.obtain();
        msg.what = REQ_LOGIN;
        Bundle b = new Bundle();
        b.putString("strServrID", strServrID);
        msg.setData(b);
        mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::login");


	}

	/*************************************************************************
	 * 功能: 官方登陆 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void loginOfficial(String strToken, String strReqId)
	{
		// Token and request id travel under the generic keys strInfo1 and strInfo2, which
		// OnGameLoginRes reuses for user id and extra data; the Handler tells them apart only by
		// the what code.
		Message msg = Message.obtain();
		msg.what = REQ_LOGINOFFICIAL;
		Bundle b = new Bundle();
		b.putString("strInfo1", strToken);
		b.putString("strInfo2", strReqId);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * 拉起游戏
	 * @param nLogRes 平台登陆的返回码
	 * @param strUserID
	 * @param strExternal
	 */
	public static void OnGameLoginRes(int nLogRes, String strUserID, String strExternal) {
        // The platform login result code is an int under nLogRes. The two strings reuse the
        // strInfo1 and strInfo2 keys that loginOfficial also uses.
        Message msg = Message.obtain();
        msg.what = REQ_GAMELOGINRES;
        Bundle b = new Bundle();
        b.putInt("nLogRes", nLogRes);
        b.putString("strInfo1", strUserID);
        b.putString("strInfo2", strExternal);
        msg.setData(b);
        mHandler.sendMessage(msg);
	}
	
	/**
	 * 注册界面接口
	 */
	public static void accountReg(int nRegType, String strAccount, String strPassword,String strAccessId, String stAccessPassword, String strAccessType, String strAccessSeed,String strRegURL, String strPhoneNum){
        // All nine values are forwarded unchanged; the parameter stAccessPassword is stored under
        // the key strAccessPassword, which is the name the Handler must read.
        Message msg = Message.obtain();
        msg.what = REQ_ACCOUNTREG;
        Bundle b = new Bundle();
        b.putInt("nRegType", nRegType);
        b.putString("strAccount", strAccount);
        b.putString("strPassword", strPassword);
        b.putString("strAccessId", strAccessId);
        b.putString("strAccessPassword", stAccessPassword);
        b.putString("strAccessType", strAccessType);
        b.putString("strAccessSeed", strAccessSeed);
        b.putString("strRegURL", strRegURL);
        b.putString("strPhoneNum", strPhoneNum);
        msg.setData(b);
        mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::accountReg");


	}
	/*************************************************************************
	 * 功能: 显示登出界面 <br>
	 * 参数： 无 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void logout()
	{
        // Carries no data, only the REQ_LOGOUT code.
        mHandler.sendEmptyMessage(REQ_LOGOUT);
		Log.w(TAG, "SnailJointOperationSDK::logout");


	}

	/*************************************************************************
	 * 功能: Game创建订单 <br>
	 * 参数: strGameID, strServrID, strAccountID, strChannelID, strProductId, strProductName <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void createOrderNo(String strGameID,String strServrID,String strAccountID,String strChannelID,String strProductId, String strProductName)
	{
        // strChannelID is stored under the key strPartnerID, not under a channel key, so the
        // Handler has to read strPartnerID to get it.
        Message msg = Message.obtain();
        msg.what = REQ_CREATEORDERNO;
        Bundle b = new Bundle();
        b.putString("strGameID", strGameID);
        b.putString("strServrID", strServrID);
        b.putString("strAccountID", strAccountID);
        b.putString("strPartnerID", strChannelID);
        b.putString("strProductId", strProductId);
        b.putString("strProductName", strProductName);
        msg.setData(b);
        mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::createOrderNo");

	}

	/*************************************************************************
	 * 功能: 显示支付请求界面 <br>
	 * 参数: account - 用户帐号 serial - 交易号 <br>
	 * productId - 产品 ID<br>
	 * productName - 产品名称 price - 产品价格 <br>
	 * desc - 描述<br>
	 * strBackURL;//回应前缀URL strFontURL;//前端展示URL<br>
	 * strToken; //token<br>
	 * strExtnInfo;//扩展信息1<br>
	 * strExtnInfo2;//扩展信息2<br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void payProduct(String account, String serial, String productId, String productName, String price, String desc,
			String strBackURL,String strFontURL,String strToken,String strExtnInfo,String strExtnInfo2)
	{
        // The account is stored under userId and the price stays a string; no parsing or checking
        // of amounts happens here.
        Message msg = Message.obtain();
        msg.what = REQ_PAYPRODUCT;
        Bundle b = new Bundle();
        b.putString("userId", account);
        b.putString("serial", serial);
        b.putString("productId", productId);
        b.putString("productName", productName);
        b.putString("price", price);
        b.putString("desc", desc);
        b.putString("strBackURL", strBackURL);
        b.putString("strFontURL", strFontURL);
        b.putString("strToken", strToken);
        b.putString("strExtnInfo", strExtnInfo);
        b.putString("strExtnInfo2", strExtnInfo2);
        msg.setData(b);
        mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::payProduct");

	}

	/*************************************************************************
	 * 功能: 向游戏传递充值状态 <br>
	 * 参数: 以$tjxm$拼接的字符串，取第二段转发 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void ReveiveServerCharge(String chargeInfo)
	{
		// Null or empty input sends nothing, but the log line below is still written.
		if (!TextUtils.isEmpty(chargeInfo))
		{
			// The delimiter is matched literally because the dollar signs are escaped in the
			// regex. Only the second segment is forwarded: "a$tjxm$b$tjxm$c" sends "b". Trailing
			// empty segments are dropped by split, so "a$tjxm$" gives one segment and sends
			// nothing.
			String[] strings = chargeInfo.split("\\$tjxm\\$");
			if (strings.length >= 2)
			{
                Message msg = Message.obtain();
                // The charge status is sent as REQ_LOGINRESULT (25) under the key ret.
                msg.what = REQ_LOGINRESULT;
                Bundle b = new Bundle();
                b.putString("ret", strings[1]);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
		}
		Log.w(TAG, "SnailJointOperationSDK::ReveiveServerCharge");

	}

	/*************************************************************************
	 * 功能: 开始用户中心 <br>
	 * 参数:无 <br>
	 * 返回值： 无<br>
	 *************************************************************************/
	public static void enterUserCenter()
	{
        // Carries no data, only the REQ_ENTERUSERCENTER code.
        mHandler.sendEmptyMessage(REQ_ENTERUSERCENTER);
		Log.w(TAG, "SnailJointOperationSDK::enterUserCenter");


	}

	/*************************************************************************
	 * 功能: 开始论坛 <br>
	 * 参数:无 <br>
	 * 返回值： 无<br>
	 *************************************************************************/
	public static void enterBBS()
	{
        mHandler.sendEmptyMessage(REQ_ENTERBBS);
		Log.w(TAG, "SnailJointOperationSDK::enterBBS");

	}

	/*************************************************************************
	 * 功能: 退出界面 <br>
	 * 参数： 无 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void exitSDK()
	{
        mHandler.sendEmptyMessage(REQ_EXITSDK);
		Log.w(TAG, "SnailJointOperationSDK::exitSDK");

	}

	/**
	 * These lifecycle hooks do nothing and queue nothing; REQ_ONPAUSE and REQ_ONRESUME are not
	 * sent from any of them.
	 */
	public static void onPause()
	{

	}

	public static void onResume()
	{

	}

	public static void onDestroy()
	{
	}

	/**
	 * Handlers bound to the two watcher HandlerThreads. Each start call replaces its handler with
	 * a new one, and copyToClip also posts to loopHandler.
	 */
	private static Handler loopHandler, checkMemoryloopHandler;

	/**
	 * Reads the first line of /proc/meminfo, which on Linux is the MemTotal line in kB, and
	 * converts it to MB. For example "MemTotal: 3874560 kB" splits on whitespace into field 1,
	 * "3874560", and 3874560 / 1024 gives 3783. Any exception leaves the result at -1.
	 */
	public static int getTotalMemory() {  
	   int totalMemory = -1;
       try {  
        String path = "/proc/meminfo";// 系统内存信息文件  
        FileReader fileReader = new FileReader(path);
        BufferedReader reader = new BufferedReader(fileReader, 8192);  
        String memoryLine = reader.readLine();
        String subMemoryLine = memoryLine.split("\\s+")[1];  
        // Integer division truncates, so a remainder below 1024 kB is dropped from the MB figure.
        totalMemory = Integer.valueOf(subMemoryLine)/1024; 
        reader.close();
	} catch (Exception e) {
	} 
	   return totalMemory;
	}
	
	/** 应用设置 */
	public final static int REQ_APPSETTING = 0;

	/** 角色登陆 */
	public final static int REQ_SUBMITLOGINROLEINFO = 16;
	
	/** 创建角色 */
	public final static int REQ_CREATEROLE = 18;

	/** 角色升级 */
	public final static int REQ_ROLELEVELUP = 9;

	/** 角色完成任务 */
	public final static int REQ_ROLESUBMITTASK = 10;

	/** 角色花费 */
	public final static int REQ_COSTSUBMIT = 11;

	/** 刷新排行 */
	public final static int REQ_REFRESHRANK = 12;

	/** 添加好友 */
	public final static int REQ_FRIENDNUM = 13;

	/** 暂停 */
	public final static int REQ_ONPAUSE = 14;

	/**
	 * Paired with REQ_ONPAUSE; neither code is sent anywhere in this class.
	 */
	public final static int REQ_ONRESUME = 15;

	/** 版本检查 */
	public final static int REQ_VERCHECK = 17;

	/**
	 * 窗口销毁时调用
	 */
	public final static int REQ_ONDESTROY = 200;

    /**
	 * 初始化
	 */
	public final static int REQ_INIT = 1;

	/**
	 * 支付界面
	 */
	public final static int REQ_PAYPRODUCT = 4;

	/**
	 * 退出
	 */
	public final static int REQ_EXITSDK = 7;

	/**
	 * 退出登陆界面
	 */
	public final static int REQ_LOGOUT = 3;

	/**
	 * 进入用户中心
	 */
	public final static int REQ_ENTERUSERCENTER = 5;

	/**
	 * 进入论坛界面
	 */
	public final static int REQ_ENTERBBS = 6;

	/**
	 * 创建订单号
	 */
	public final static int REQ_CREATEORDERNO = 8;

	/**
	 * 注册界面
	 */
	public final static int REQ_ACCOUNTREG = 19;

	/**
	 * 手机绑定界面
	 */
	public final static int REQ_BINDPHONENUM = 20;

	/** 官方登陆 */
	public final static int REQ_LOGINOFFICIAL = 21;

	/** 请求游戏登陆 */
	public final static int REQ_GAMELOGINRES = 22;
	
	/** 切换帐号 */
	public final static int REQ_SWITCHACCOUNT = 23;
	/** youYongBao打开Url */
	public final static int REQ_YYBOPENURL = 24;
	/** 支付结果拉起界面 */
	public final static int REQ_LOGINRESULT = 25;
	
	/**上报facebook分享结果*/
	public final static int REQ_SHAREFACEBOOK = 26;
	/** 请求facebook好友列表 */
	public final static int REQ_FACEBOOKFRIENDLIST = 27;
	
	/**邀请facebook好友 */
	public final static int REQ_INVITEFACEBOOKFRIEND = 28;
	
	/**打开URL*/
	public final static int REQ_OPENURL = 29;

	/**showWebView*/
	public final static int REQ_SHOWWEBVIEW = 30;
	
	/** 注销 facebook*/
	public final static int REQ_FACEBOOKLOGOUT = 31;
	/** 选择语言*/
	public final static int REQ_SETLANGUAGE = 32;
	/** 解锁成就*/
	public final static int REQ_UNLOCKACHIEVMENT = 33;
	/** 显示成就页面*/
	public final static int REQ_SHOWACHIEVMENT = 34;
	/** 邀请FACEBOOK好友*/
	public final static int REQ_REQUESTFBFRIENDSINVITE = 35;
	/** 上报VK分享结果*/
	public final static int REQ_SHAREVK = 36;
	/** vip升级*/
	public final static int REQ_VIPLEVELUP = 37;
	/** twitter分享*/
	public final static int REQ_SHARETWITTER = 38;
	/** 显示防沉迷页面*/
	public final static int REQ_SHOWPREVENTADDICTIONVIEW = 39;

	/************************************************************************
	 * 功能：角色升级<br>
	 * 参数：nRoleLevel-角色升级后的等级 <br>
	 * strServrID-区服ID <br>
	 * strServrName-区服名称 <br>
	 * strExternInfo-扩展信息<br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void roleLevelUp(int nRoleLevel, String strServrID, String strServrName, String strExternInfo)
	{
		// Level up report: the int level plus zone id, zone name and extra info, each under its
		// own key.
		Message msg = Message.obtain();
		msg.what = REQ_ROLELEVELUP;
		Bundle b = new Bundle();
		b.putInt("nRoleLevel", nRoleLevel);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		b.putString("strExternInfo", strExternInfo);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：角色完成任务<br>
	 * 参数：iTaskID-任务ID <br>
	 * strTaskName-任务名称 <br>
	 * strServrID-区服ID <br>
	 * strServrName-区服名称<br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void roleFinishTask(int iTaskID, String strTaskName, String strServrID, String strServrName)
	{
		// Task report: the task id is an int and the task name and zone fields are strings.
		Message msg = Message.obtain();
		msg.what = REQ_ROLESUBMITTASK;
		Bundle b = new Bundle();
		b.putInt("iTaskID", iTaskID);
		b.putString("strTaskName", strTaskName);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：角色花费<br>
	 * 参数：iCost-花费的游戏币值<br>
	 * strServrID-区服ID <br>
	 * strServrName-区服名称 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void roleCost(int iCost, String strServrID, String strServrName)
	{
		// iCost is forwarded as an int with no range check, so a negative cost reaches the Handler
		// unchanged.
		Message msg = Message.obtain();
		msg.what = REQ_COSTSUBMIT;
		Bundle b = new Bundle();
		b.putInt("iCost", iCost);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：刷新排行<br>
	 * 参数：iRank-排行名次<br>
	 * strServrID-区服ID <br>
	 * strServrName-区服名称 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void refreshRank(int iRank, String strServrID, String strServrName)
	{
		Message msg = Message.obtain();
		msg.what = REQ_REFRESHRANK;
		Bundle b = new Bundle();
		b.putInt("iRank", iRank);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：添加好友<br>
	 * 参数：iFriends-好友数<br>
	 * strServrID-区服ID <br>
	 * strServrName-区服名称 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void addFriend(int iFriends, String strServrID, String strServrName)
	{
		Message msg = Message.obtain();
		msg.what = REQ_FRIENDNUM;
		Bundle b = new Bundle();
		b.putInt("iFriends", iFriends);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：提交角色登陆信息<br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void submitLoginRoleInfo(int nRoleLevel, String strRoleName, String strRoleType, String strServrID,
			String strServrName, String strAccount, String strAccountId, String strRoleUid, int nVipLevel)
	{
		// The push-service step below runs before the Bundle is built but does not block the
		// message; even if reading the config fails, the role info is still sent.
		Message msg = Message.obtain();
		msg.what = REQ_SUBMITLOGINROLEINFO;
		// 角色等级高于7时开启推送服务
		if (7 < nRoleLevel) {
			// Push starts only for a level above 7: level 7 skips it and level 8 starts it. Each
			// call with such a level calls startPushService again, using the address and port from
			// the pushAddress section of config.ini, or the built-in defaults.
			try {
				IniReader iniPkg = new IniReader(mActivity, GL2JNIActivity.getSetUpPath() + "config.ini", false);
				String strVerPkg = iniPkg.getValue("pushAddress", "value", "203.0.113.3");
				String strPort = iniPkg.getValue("pushAddress", "port", "8081");
				SnailPush.startPushService("1234567890", strVerPkg, strPort);
			} catch (IOException e) {
				// An IOException from IniReader skips only the push start; the rest of the method
				// still runs.
				e.printStackTrace();
			}
		}
		Bundle b = new Bundle();
		b.putInt("nRoleLevel", nRoleLevel);
		b.putString("strRoleName", strRoleName);
		// The value passed as strRoleType is stored under the key strRoleId.
		b.putString("strRoleId", strRoleType);
		b.putString("strServrID", strServrID);
		b.putString("strServrName", strServrName);
		b.putString("strAccount", strAccount);
		b.putString("strAccountID", strAccountId);
		b.putString("strRoleUid", strRoleUid);
		b.putInt("nVipLevel", nVipLevel);
		msg.setData(b);
		mHandler.sendMessage(msg);
		// The crash-report singleton gets the account id and role name after the message is
		// queued, replacing the "init" placeholders set by initExceptionHandler; SnailLog then
		// records entry into the game.
		CatcherInfo.getInstance().setAccount(strAccountId);
		CatcherInfo.getInstance().setRoleName(strRoleName);
		SnailLog.intoGame();
	}

	/** vip升级 */
	public static void roleVipLevelUp(int nVipLevel)
	{
		// Carries only the new VIP level as an int.
		Message msg = Message.obtain();
		msg.what = REQ_VIPLEVELUP;
		Bundle b = new Bundle();
		b.putInt("nVipLevel", nVipLevel);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 切换帐号 */
	public static void switchAccount()
	{
		// Sends REQ_SWITCHACCOUNT with no data Bundle; the String overload below sends the same
		// code with an empty Bundle attached.
		Message msg = Message.obtain();
		msg.what = REQ_SWITCHACCOUNT;
		mHandler.sendMessage(msg);
	}

	/************************************************************************
	 * 功能：创建角色<br>
	 * 参数：strRoleId 角色ID <br>
	 * strRoleName 角色名称 <br>
	 * strServrID 游戏区ID <br>
	 * strServrName 游戏区名称 <br>
	 * strExternInfo 扩展信息 <br>
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void createRole(String strRoleId, String strRoleName, String strServrID, String strServrName,
			String strExternInfo)
	{
		// strRoleId and strRoleName are forwarded under their own names here, unlike
		// submitLoginRoleInfo, which puts the role type under strRoleId.
		Message msg = Message.obtain();
		msg.what = REQ_CREATEROLE;
		Bundle b = new Bundle();
		b.putString("strRoleName", strRoleName);
		b.putString("strRoleId", strRoleId);
		b.putString("strServrName", strServrName);
		b.putString("strServrID", strServrID);
		b.putString("strExternInfo", strExternInfo);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void loginGmeRoleInfo()
	{
	}

	/** 切换帐号 */
	public static void switchAccount(String strArgs)
	{
		Message msg = Message.obtain();
		msg.what = REQ_SWITCHACCOUNT;
		Bundle b = new Bundle();
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** facebook分享 */
	public static void shareFacebook(String strTitle, String strLitleTitle, String strDescription, String strUrl1,
			String strUrl2, String strExtn)
	{
		// Six share fields are forwarded unchanged under REQ_SHAREFACEBOOK; the key strLitleTitle
		// keeps the parameter's spelling.
		Message msg = Message.obtain();
		msg.what = REQ_SHAREFACEBOOK;
		Bundle b = new Bundle();
		b.putString("strTitle", strTitle);
		b.putString("strLitleTitle", strLitleTitle);
		b.putString("strDescription", strDescription);
		b.putString("strUrl1", strUrl1);
		b.putString("strUrl2", strUrl2);
		b.putString("strExtn", strExtn);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** twitter分享 */
	public static void shareTwitter(String strTitle, String strShopLink, String strPicLink)
	{
		// The title is logged before sending, so an empty share request shows up in logcat.
		Log.d(TAG, "shareTwitter strTitle:" + strTitle);
		Message msg = Message.obtain();
		msg.what = REQ_SHARETWITTER;
		Bundle b = new Bundle();
		b.putString("strTitle", strTitle);
		b.putString("strShopLink", strShopLink);
		b.putString("strPicLink", strPicLink);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** VK分享 */
	public static void shareVK(String strTitle, String strImgUrl, String strLinkUrl, String strLinkDesc)
	{
		// VK share sends the title, image URL, link URL and link description as separate keys.
		Message msg = Message.obtain();
		msg.what = REQ_SHAREVK;
		Bundle b = new Bundle();
		b.putString("strTitle", strTitle);
		b.putString("strImgUrl", strImgUrl);
		b.putString("strLinkUrl", strLinkUrl);
		b.putString("strLinkDesc", strLinkDesc);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 请求facebook好友列表 */
	public static void requsetFBFriendslist()
	{
		// Carries an empty Bundle; the Handler gets only the REQ_FACEBOOKFRIENDLIST code.
		Message msg = Message.obtain();
		msg.what = REQ_FACEBOOKFRIENDLIST;
		Bundle b = new Bundle();
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 邀请facebook好友 */
	public static void inviteFacebookFriend(String strFriends, String strInvitMsg)
	{
		Message msg = Message.obtain();
		msg.what = REQ_INVITEFACEBOOKFRIEND;
		Bundle b = new Bundle();
		b.putString("strFriends", strFriends);
		b.putString("strInvitMsg", strInvitMsg);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 打开URL */
	public static void openURL(String strUrl, String strExtrUrl)
	{
		// Uses REQ_OPENURL (29) with two URL fields. OpenURL further down differs only in case but
		// sends REQ_YYBOPENURL (24) with one field, so callers must pick the right spelling.
		Log.w(TAG, "SnailJointOperationSDK::openURL");
		Message msg = Message.obtain();
		msg.what = REQ_OPENURL;
		Bundle b = new Bundle();
		b.putString("strUrl", strUrl);
		b.putString("strExtrUrl", strExtrUrl);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 显示WebView */
	public static void showWebView(String strURL)
	{
		Log.w(TAG, "SnailJointOperationSDK::showWebView");
		Message msg = Message.obtain();
		msg.what = REQ_SHOWWEBVIEW;
		Bundle b = new Bundle();
		b.putString("strURL", strURL);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** 注销 facebook */
	public static void faceBookLogout()
	{
		Log.w(TAG, "SnailJointOperationSDK::faceBookLogout");
		Message msg = Message.obtain();
		msg.what = REQ_FACEBOOKLOGOUT;
		mHandler.sendMessage(msg);
	}

	/**
	 * 在新线程中上传更新日志文件
	 */
	public static void uploadPackageSysUpdateLog(final int fileSize, final String filePath, final String serverAddress, final String id)
	{
		// The upload runs on a new plain thread, so it does not run on the thread that delivered
		// the HttpUtil callback. Success is only logged, and the failure callback does nothing.
		new Thread(new Runnable() {
			public void run() {
				HttpUtil.sendFileToServer(filePath, id, fileSize, serverAddress, new HttpUtil.HttpUpLoadListener() {

					@Override
					public void onSuccess(String s) {
						Log.d(TAG, "uploadPackageSysLog onSuccess:" + s);
					}

					@Override
					public void onFailure(String s) {
					}
				});
			}
		}).start();
	}

	/**
	 * 上报更新网络状态，成功后上传更新日志文件
	 */
	public static void uploadPackageSysLog(final int fileSize, final String filePath, String netWorkStateURL, String errInfo,
			final String serverAddress, String strType)
	{
		// The channel is the prefix plus GL2JNIActivity.getDocName(), and the version comes from
		// getGameVersion(), so both depend on the installed build.
		String channel = "taiji_android_" + GL2JNIActivity.getDocName();
		String version = getGameVersion();
		Log.d(TAG, "uploadPackageSysLog:size=" + fileSize + ",path=" + filePath + ",channel=" + channel + ",version=" + version
				+ ",type=" + strType);
		// This is the first of two steps: report the network state, then upload the file. The file
		// is sent only after the report succeeds, and the id returned by the report keys the
		// upload; if the report fails, no file is uploaded.
		HttpUtil.upUpdateNetWorkState(mActivity, netWorkStateURL, GAMEID, channel, version, strType, errInfo,
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String id) {
						uploadPackageSysUpdateLog(fileSize, filePath, serverAddress, id);
					}

					@Override
					public void onFailure(String s, Throwable throwable) {
					}
				});
	}
	
	/**
	 * 处理消息
	 *
	 * @param msg
	 */
	public static void defaultHandleMessage(Message msg)
	{
		// Fallback handling: only REQ_INIT gets a reply, which calls OnInit(0) in native code;
		// every other code is ignored here.
		switch (msg.what)
		{
		case REQ_INIT:// 初始化
			SnailJonitOperationJni.OnInit(0);
			break;
		}
	}

	/*************************************************************************
	 * 功能：APP版本升级检查<br>
	 * <br>
	 * 参数：strUrl 用来检查升级的URL， 返回值： 无 <br>
	 *************************************************************************/
	public static void versionCheck(String strUrl) {
        Bundle b = new Bundle();
        b.putString("strUrl", strUrl);
        // A null or empty URL skips the update check entirely.
        if (!TextUtils.isEmpty(strUrl)) {
			VersionUtil.checkUpdate(mActivity, strUrl);
		}
	}
	
	/*************************************************************************
	 * 功能：上传日志文件<br>
	 * <br>
	 * 参数：strFilePath-日志地址 strId-用户id nMaxZipSize-上传文件最大值 strServrAddr
	 * 上传的服务器地址 返回值： 无 <br>
	 *************************************************************************/
	public static void uploadTraceLog(String strFilePath, String strId,int nMaxZipSize, String strServrAddr) {

		// Unlike uploadPackageSysUpdateLog, this starts no thread of its own; both results are
		// only logged.
		HttpUtil.sendFileToServer(strFilePath, strId, nMaxZipSize,strServrAddr,
				new HttpUtil.HttpUpLoadListener() {
					
					@Override
					public void onSuccess(String s) {
						Log.w(TAG, "upload success s=" + s);
					}
					
					@Override
					public void onFailure(String s) {
						Log.w(TAG, "upload failed s=" + s);
					}
				});
	}

	/************************************************************************
	 * 功能：获取用户推送ID<br>
	 * 参数：Context context 上下文环境 <br>
	 * 返回值： 用户推送ID <br>
	 *************************************************************************/
	public static String getClientPushId(Context context)
	{
		// Reads the key XMPP_TOKEN from the private preferences file client_preferences and
		// returns "" when it is absent.
		SharedPreferences settings;
		settings = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		return settings.getString("XMPP_TOKEN", "");
	}

	/************************************************************************
	 * 功能：获取设备型号<br>
	 * 返回值： 设备型号 <br>
	 *************************************************************************/
	public static String getDeviceType()
	{
		return PhoneUtil.getDeviceType();
	}
	
	public static String getUUID()
	{
		return SnailUtil.getUUID();
	}
	
	/************************************************************************
	 * 功能：获取设备系统版本<br>
	 * 返回值： 设备版本 <br>
	 *************************************************************************/
	public static String getDeviceVersion()
	{
		return PhoneUtil.getDeviceVersion();
	}
	
	    /************************************************************************
	     * 功能：获取当前正在运行的非系统应用名称<br>
	     * 返回值： 以逗号分隔的应用名称 <br>
	     *************************************************************************/
	public static String getRunningNowPackages()
	{
	        	// Stays empty and is returned as "" when no Activity is set.
	        	StringBuffer appNamesBuffer = new StringBuffer();
	        	if(mActivity != null){
					ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);	
	        		List<String> packages = new ArrayList<String>();
	        		final PackageManager pm = mActivity.getPackageManager();
	    	    	// Installed applications are sorted by display label, so the returned names
	    	    	// come out in label order rather than process order.
	    	    	List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	    	    	Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));
	    			Map<String, ActivityManager.RunningAppProcessInfo> pgkProcessAppMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
	    	    	List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
	    	    	// Every package hosted by each running process becomes a key in the map. A
	    	    	// package shared by several processes keeps the last one, but only the
	    	    	// presence of the key is used.
	    	    	for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
	    	    		String[] pkglist = appProcess.pkgList;
	    	    		for (int i = 0; i < pkglist.length; ++i) {
	    	    			pgkProcessAppMap.put(pkglist[i], appProcess);
	    	    		}
	    	    	}

	    	    	for (ApplicationInfo app : listAppcations) {
	    	    		if (pgkProcessAppMap.containsKey(app.packageName)) {
	    	    			// Keeps apps that are either not system apps or are updated system
	    	    			// apps; a preinstalled system app that was never updated is left out.
	    	    			if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
	    	    					|| (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 判断是否系统应用
	    	    				packages.add(app.packageName);
	    	    			}
	    	    		}
	    	    	}
	    	    	String name;
	    	
	    	    	for(String packageName:packages){
	    	    		try {
	    	    			// A package whose info can no longer be found, for example one removed
	    	    			// since the list was read, is skipped and the rest still join.
	    	    			name = pm.getApplicationLabel(
	    		    				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
	    	    			 // A comma goes only between names: two apps labelled Chat and Maps
	    	    			 // give "Chat,Maps".
	    	    			 if(appNamesBuffer.length() <= 0){
	    	 	    		        appNamesBuffer.append(name);
	    	 	    		}else{
	    	 	    			appNamesBuffer.append("," + name);
	    	 	    		}
	    				} catch (PackageManager.NameNotFoundException e) {
	    					e.printStackTrace();
	    				}
	    	    		
	    	    	}   
	        	}
	       
	    	return appNamesBuffer.toString();
	}
	    
	    /************************************************************************
	     * 功能：获取当前剩余内存<br>
	     * 返回值： 剩余内存，无Activity时为空字符串 <br>
	     *************************************************************************/
	public static String getFreeMemorySize()
	{
	        	// Without an Activity the result is "" rather than a number.
	        	String freeMemorySize = "";
	        	if(mActivity != null){
				    ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    	    	// The SnailUtil figure is divided by 1024 with integer division;
	    	    	// checkMemorySize uses the same scaling, so the warnvalue threshold is in
	    	    	// these units.
	    	    	freeMemorySize = String.valueOf(SnailUtil.getFreeMemorySize(activityManager) / 1024);
	        	}       
	    	
	    	
	    	return freeMemorySize;
	}

	/**
	 * 获取生命周期唯一id
	 * @return 生命周期id字符串
	 */
	public static String getLifeCycleID() {
		return SnailApp.getLifeCycleID();
	}

	public static String getGameVersion()
	{
		return SnailUtil.getAppVersion();
	}

	public static String getPackageName()
	{
		// Uses mActivity directly, so it throws if setActivity has not run.
		return mActivity.getPackageName();
	}

	public static String getDevicetoken()
	{
		return "";
	}

	public static String getMacAddress()
	{
		// Returns the stored push id from getClientPushId, not a hardware address.
		return getClientPushId(mActivity);
	}
	
    /**
     * 检查指定列表的应用程序是否安装
     *
     * @param context
     * @param illegalPackages 要检查是否安装的程序列表
     * @return 是否安装 true 安装 false 未安装
     */
	
	public static boolean isInstalledIllegalApp(Context context, String[] illegalPackages){
		
		 // Names must match installed package names exactly. A null array gives false, the loop
		 // stops at the first match, and any exception while listing packages also gives false.
		 boolean installed = false;

	        try {
	            if (illegalPackages != null) {
	            	List<String> list = getAppPackageList(context);
	                for (String illegalPackageName : illegalPackages) {
	                    if (list.contains(illegalPackageName)) {
	                        installed = true;
	                        break;
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return installed;
	        
	}
	
    /**
     * 检查指定列表的应用程序是否有运行
     *
     * @param context
     * @param illegalPackages 要检查是否运行的程序列表
     * @return 是否运行 true 运行 false 未运行
     */
	
	public static boolean isRunningIllegalApp(Context context, String[] illegalPackages){
		
		// Collects names of running processes and of running services' processes. An entry matches
		// only if it equals a process name exactly; a component in a named process such as
		// "pkg:remote" has to be listed under that full name.
		boolean running = false;
		try {
			List<String> packageList = new ArrayList<String>();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> runningprocesses = activityManager.getRunningAppProcesses();
			if (runningprocesses != null) {
	            for (int i = 0; i < runningprocesses.size(); i++) {
	                ActivityManager.RunningAppProcessInfo pro = runningprocesses.get(i);
	                String pname = pro.processName;
	                packageList.add(pname);
	            }
			}
			 
	        // Considers at most 100 running services.
	        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(100);
            if (runningServiceInfos != null) {
                for (int i = 0; i < runningServiceInfos.size(); i++) {
                    ActivityManager.RunningServiceInfo pro = runningServiceInfos.get(i);
                    String pname = pro.process;
                    packageList.add(pname);
                }
            }
            
            // A null array gives false without comparing anything, even though the process lists
            // were still built.
            if (illegalPackages != null) {
                for (String illegalPackageName : illegalPackages) {
                    if (packageList.contains(illegalPackageName)) {
                    	running = true;
                        break;
                    }
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return running;
	}
	
	private static List<String> getAppPackageList(Context context) {
		List<String> appPackageList = new ArrayList<String>();
		// Flag 0 asks for basic PackageInfo only; a null or empty result gives an empty list, so
		// nothing can match.
		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);

		if (packageInfoList != null && packageInfoList.size() > 0) {
			for (PackageInfo packageInfo : packageInfoList) {
				appPackageList.add(packageInfo.packageName);
			}
		}

		return appPackageList;
	}

	/**
	 * 监视非法程序
	 * 
	 * @param activity
	 * 
	 * @param illegalInstallApp 非法安装的程序列表
	 *            <br>
	 *            填写null则不检查
	 * @param illegalRunningApp 非法运行的程序列表
	 *            <br>
	 *            填写null则不检查
	 * @param isGameStart 游戏是否已启动
	 * 
	 */
	public static void startIllegalAppWatcher(final Activity activity,
			final String[] illegalInstallApp, final String[] illegalRunningApp,final boolean isGameStart) {
        // A pre-game watcher that found something only sets mHaveIllegalApp and mIllegalAppType,
        // because alertToExit does not notify native code before the game starts. The next call
        // reports that type at once and starts no threads.
        if(mHaveIllegalApp){
        	alertToExit(activity,mIllegalAppType,isGameStart);
        } else {
            // Set before the old looper is quit, so from here on no pre-game chain re-posts
            // itself.
            if(isGameStart){
                mIsRunningGame = true;
            }
            // Every call that reaches here quits the previous looper thread, which drops the
            // check it still had pending, and starts a new one. loopHandler is set before the
            // first check is posted.
            if (loopHandler != null) {
                loopHandler.getLooper().quitSafely();
            }
            // Each watcher gets a fresh thread. quitSafely lets a pass that is already running
            // finish but drops delayed passes, and posts to a quit looper are not delivered.
            HandlerThread looperThread = new HandlerThread("IllegalAppWatcher");
            looperThread.start();
            loopHandler = new Handler(looperThread.getLooper());
            // The first check is started from a short-lived plain thread, so this call returns at
            // once; the check itself runs on the looper thread once checkIllegalApp posts it with
            // delay 0.
            new Thread(new Runnable() {
    			public void run() {
					try {
						Thread.sleep(100);
						checkIllegalApp(activity,0,illegalInstallApp,illegalRunningApp, isGameStart);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		}).start();
        }
	}
	
	/**
	 * 检查非法程序
	 * 
	 */
	public static void checkIllegalApp(final Activity activity,int delayTime,final String[] illegalInstallApp,
			final String[] illegalRunningApp,final boolean isGameStart){
		
		   
        // Each pass re-posts itself after 10000 ms, so the checks form a chain on loopHandler's
        // thread rather than a fixed-rate timer. The chain stops as soon as an illegal app is
        // found. It also stops when mIsRunningGame is true and this watcher was started with
        // isGameStart false, so a pre-game watcher ends once a game-time watcher has begun. The
        // first call comes from a separate thread after a 100 ms sleep; loopHandler is set by
        // then.
        loopHandler.postDelayed(new Runnable() {
            public void run() {
				try {
					// Installed packages are checked first, and the running list is skipped when
					// one is found; if both lists would match, the result is reported as
					// INSTALL_ILLEGAL_APP.
					boolean result = isInstalledIllegalApp(activity,illegalInstallApp);
					
					if (result) {
						Log.d(TAG,"find install illegal app");
						alertToExit(activity,INSTALL_ILLEGAL_APP,isGameStart);
					} else {
						result = isRunningIllegalApp(activity,illegalRunningApp);						
						if (result) {
							Log.d(TAG,"find running illegal app");
							alertToExit(activity,RUNNING_ILLEGAL_APP,isGameStart);
						} else if(!mIsRunningGame || isGameStart){
							checkIllegalApp(activity,10000,illegalInstallApp,illegalRunningApp,isGameStart);
						} 
					}
				} catch(Exception e)
				{
					// Any exception ends the chain, because nothing is re-posted, and native code
					// is told through onIllegalOprite.
					Log.e(TAG, "checkIllegalApp error!",e);
					SnailJonitOperationJni.onIllegalOprite();
				}
            }
        }, delayTime);
	}
	
	/**
	 * 退出提醒
	 * @param activity
	 * @param exitType 非法应用类型
	 * @param isGameStart
	 */
	public static void alertToExit(final Activity activity, final int exitType,final boolean isGameStart){
		// During the game the two known types go to their own native callbacks, and any other
		// exitType does nothing. Before the game any value is stored for the next
		// startIllegalAppWatcher call.
		if(isGameStart){
			if(exitType == RUNNING_ILLEGAL_APP){
				SnailJonitOperationJni.onRunningIllegaLApp();
			} else if(exitType == INSTALL_ILLEGAL_APP){
				SnailJonitOperationJni.onInstallIllegaLApp();
			}
		} else {
			mHaveIllegalApp = true;
			mIllegalAppType = exitType;
		}		
	}

	/**
	 * Returns "" for a null reader or when getValue throws.
	 */
	private static String getConfigStringValue(IniReader iniPkg, String section,
			String key) {
		String value = "";
		try {
			if (iniPkg != null) {
				value = iniPkg.getValue(section, key);
			}
		} catch (Exception e) {
			Log.e(TAG, "getConfigIntValue error!", e);
		}
		return value;
	}
	/**
	 * A missing key falls back to "500" and yields 500; a value that does not parse, or a null
	 * reader, yields 0. So a missing isON reads as 500 and turns the check off, because only 1
	 * turns it on.
	 */
	private static int getConfigIntValue(IniReader iniPkg, String section,
			String key) {
		int value = 0;
		try {
			if (iniPkg != null) {
				value = Integer.valueOf(iniPkg.getValue(section, key, "500"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getConfigIntValue error!", e);
		}
		return value;
	}
	/**
	 * 开启非法程序检查
	 * 此方法调用前，必须调用setActivity
	 */
	public static void startCheckIllegalApp(){
       // Nothing happens without an Activity; setActivity must come first.
       if (mActivity != null) {
    	   try {
    		   Log.d("appstore",">>>>>>>>>>>> startCheckIllegalApp");
    		   int count = 0;
    		   String[] illegalInstallApp = null;
    		   String[] illegalRunningApp = null;
               IniReader iniPkg =
                       new IniReader(mActivity, GL2JNIActivity.getSetUpPath() + "config.ini",
                       false);
               // Only the exact value 1 enables the installed-package check; with any other value
               // illegalInstallApp stays null and that check is skipped.
               int checkInstallAppIsON = getConfigIntValue(iniPkg, "InstalledIllegalApp","isON");
               if (checkInstallAppIsON == 1) {
                   // The count uses the int reader, so a missing count becomes 500 and keys value0
                   // through value499 are read. Missing entries come back as whatever IniReader
                   // returns for them.
                   count = getConfigIntValue(iniPkg, "InstalledIllegalApp","count");
                   illegalInstallApp = new String[count];
                   for (int i = 0; i < count; i++) {
           				illegalInstallApp[i] = getConfigStringValue(iniPkg, "InstalledIllegalApp","value" + i);
                   }
               }
               
               int checkrunningAppIsON = getConfigIntValue(iniPkg, "RunningIllegalApp","isON");
               if (checkrunningAppIsON == 1) {
			   		// The running-app count is read as a string instead. Empty or the literal
			   		// "null" leaves illegalRunningApp null and skips that check; a count of "2"
			   		// reads value0 and value1.
			   		String countString = getConfigStringValue(iniPkg, "RunningIllegalApp","count");
			   		if(!TextUtils.isEmpty(countString) && !"null".equals(countString)) {
                       count = Integer.valueOf(countString);
                       illegalRunningApp = new String[count];
                       for (int i = 0; i < count; i++) {
                	       illegalRunningApp[i] = getConfigStringValue(iniPkg, "RunningIllegalApp","value" + i);
                       }
			   		}
               }
               
               // Always started as a game-time watcher, so findings go straight to native
               // callbacks and mIsRunningGame becomes true.
               SnailJointOperationSDK.startIllegalAppWatcher(mActivity, 
                		   illegalInstallApp, illegalRunningApp, true);
    	   } catch (IOException e) {
    		   // Only IOException from opening config.ini is caught here; in that case no watcher
    		   // is started.
    		   e.printStackTrace();
    	   }
       }
	}
	
	 public static void startMemoryWatcher() {
	       if (mActivity != null) {
               // A new watcher quits the previous one's looper thread and its pending check.
               if (checkMemoryloopHandler != null) {
                   checkMemoryloopHandler.getLooper().quitSafely();
               }
               HandlerThread looperThread = new HandlerThread("MemoryWatcher");
               looperThread.start();
               checkMemoryloopHandler = new Handler(looperThread.getLooper());
               // The config file is read on this background thread after a 100 ms sleep, not on
               // the caller's thread; by then checkMemoryloopHandler has been assigned.
               new Thread(new Runnable() {
          			public void run() {
      					try {
      						Thread.sleep(100);

          	    		   IniReader iniPkg =
          	                       new IniReader(mActivity, GL2JNIActivity.getSetUpPath() + "config.ini",
          	                       false);
          	               	// A missing warnvalue yields 500 through getConfigIntValue's default.
          	               	// Only a configured "0", or a value that does not parse, reaches 0 and
          	               	// is replaced by 20 on the next line.
          	               	int minFreeMemorySize = getConfigIntValue(iniPkg, "FreeMemory","warnvalue");
          	               	
          	                if(minFreeMemorySize == 0) minFreeMemorySize = 20;
          	    		   
      						checkMemorySize(0, minFreeMemorySize);
      					} catch (Exception e) {
      						// Any failure here, including reading config.ini, means no memory
      						// check is ever posted.
      						e.printStackTrace();
      					}
          			}
          		}).start();
	       		
	       }
	 }
	 /**
	  * The check repeats every 30000 ms while free memory stays at or above the threshold. It
	  * stops after the first low-memory report and calls native code only once. If
	  * startMemoryWatcher has not run, checkMemoryloopHandler is null and no check runs.
	  */
	 public static void checkMemorySize(int delayTime, final long minFreeMemorySize){
		 if(checkMemoryloopHandler != null) {
			 checkMemoryloopHandler.postDelayed(new Runnable() {
				 	public void run() {
				 		try
				 		{
	                        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    	    	        // Same /1024 scaling as getFreeMemorySize. With a threshold of 20, a
	    	    	        // reading of 19 reports to native code, while 20 waits 30000 ms and
	    	    	        // checks again.
	    	    	        long freeMemorySize = SnailUtil.getFreeMemorySize(activityManager) / 1024;
	    	    	        
	    	    	        if(freeMemorySize < minFreeMemorySize) {
	    	    	        	Log.d(TAG,"MemorySize is not enough");
	    	    	        	SnailJonitOperationJni.onNotEnoughMemorySize();
	    	    	        } else {
	    	    	        	checkMemorySize(30000, minFreeMemorySize);
	    	    	        }
				 		} catch(Exception e){
				 			// An exception ends the chain without telling native code, unlike
				 			// checkIllegalApp, which reports its errors.
				 			Log.e(TAG, "checkMemorySize error!", e);
				 		}
				 	}
				 }, delayTime);
		 }
	 }
	/*************************************************************************
	 * 功能：退出应用 <br>
	 * <br>
	 * 参数：strExternInfo 为空时直接结束Activity，否则发送销毁消息
	 * 返回值： 无 <br>
	 *************************************************************************/
		public static void exitApp(String strExternInfo)
		{
			// Null or empty info finishes the Activity at once with no message; otherwise only
			// REQ_ONDESTROY is queued and the Activity is not finished here.
			if(TextUtils.isEmpty(strExternInfo)){
				mActivity.finish();
			} else {
		        Message msg = Message.obtain();
		        msg.what = REQ_ONDESTROY;
		        Bundle b = new Bundle();
		        b.putString("strExternInfo", strExternInfo);
		        msg.setData(b);
		        mHandler.sendMessage(msg);
			}
		}
		
		
	 	/** 
	     * 开始倒计时通知 
	     * <br>
	     * 参数 nTime 时间间隔（秒）
		 * strName标题 strContext内容 
	     * 
	     */  
	  public static void startANotify(int nTime,String strName,String strContext){
      	  try {
      		Logger.d("ntime:"+nTime+", strName:"+strName+", strContext:"+strContext);
	     	  	// nTime 0 schedules nothing. The title is the app name from the gl2jni_activity
	     	  	// string resource; strName is only logged.
	     	  	if(nTime != 0){
	     	  		TimerNotification t = TimerNotification.getInstance(mActivity);
	     	  		int resId = SnailUtil.getResId("gl2jni_activity", "string");
		    		 String appName= mActivity.getResources().getString(resId);

	     	  		t.setNotification(SnailUtil.getResId("notification", "drawable"), appName, strContext);
	     	  		// Seconds become whole minutes by integer division: 150 gives 2, and 59 gives
	     	  		// 0.
	     	  		t.notifyAfterMinutes(nTime / 60);
	     	  	}
      	  	} 
      	  catch (Exception e) {
      		Logger.e("startANotify", e);
      	  	}
	  }
	  
	 	/**
	 	 * 
	     * 指定时间通知
	     * <br>
	     * 参数 strTime 通知时间 格式：yyyy-MM-dd HH:mm:ss
		 * strName标题 strContext内容 
	     * 
	     */  

	 public static void startANotifyWithDay(String strTime,String strName,String strContext) {
		 try {
			Logger.d("ntime:" + strTime + ", strName:" + strName
					+ ", strContext:" + strContext);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式				
			Calendar c = Calendar.getInstance();
			// Parsing uses the default time zone. Text that does not match yyyy-MM-dd HH:mm:ss
			// throws ParseException, which is logged, and nothing is scheduled.
			c.setTime(df.parse(strTime));
			int resId = SnailUtil.getResId("gl2jni_activity", "string");
			String appName = mActivity.getResources().getString(resId);

			TimerNotification t = TimerNotification
					.getInstance(mActivity);
			t.setNotification(SnailUtil.getResId("notification", "drawable"), appName, strContext);
			// Only the hour and minute are passed on: a time part of 21:30:00 gives notifyAt(21,
			// 30), and the parsed date does not reach notifyAt.
			t.notifyAt(c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
		 } catch (Exception e) {
			 Logger.e("startANotifyWithDay", e);
		 }
	 }

		/**
		 * 获取外部存储的应用文件目录
		 *
		 * @return 不可用时为null
		 */
		public static String getDiskFileDir(Context context) {
			String filePath = null;

			try {
				// Counts as available when the storage is mounted, or when it is not removable.
				boolean externalStorageAvailable = Environment
						.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)
						|| !Environment.isExternalStorageRemovable();
				if (externalStorageAvailable) {
					// If getExternalFilesDir returns null, getPath throws, the catch below absorbs
					// it and the method returns null.
					filePath = context.getExternalFilesDir(null).getPath();
				}
			} catch (Exception e) {
			} catch (Throwable e) {
			}

			return filePath;
		}
      
	public static void start3DMode(){
		// Each 3D call builds a new HdmiSwitch on mActivity and sets the named video mode.
		// end3DMode passes the same arguments except that the last flag is true.
		HdmiSwitch hs = new HdmiSwitch(mActivity);
		hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_3D_SS, true, 2000, false);
	}

	public static void start3DMode2(){
		HdmiSwitch hs = new HdmiSwitch(mActivity);
		hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_3D_TB, true, 2000, false);
	}

	public static void end3DMode(){
		HdmiSwitch hs = new HdmiSwitch(mActivity);
		hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_2D, true, 2000, true);
	}

	public static int get3DMode() {
	    HdmiSwitch hs = new HdmiSwitch(mActivity);
	    // Maps mode 0 to 0 and any other mode to 1.
	    return hs.getHdmiVideoMode() == 0 ? 0 : 1;
	}
	
	/*************************************************************************
	 * 功能：打开URL <br>
	 * <br>
	 * 参数：strURL地址
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void OpenURL(String strURL)
	{
		Message msg = Message.obtain();
		msg.what = REQ_YYBOPENURL;
		Bundle b = new Bundle();
		b.putString("strURL", strURL);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	

	/**
	 * 复制内容到剪切板上
	 * @param msg 保存到剪切板中的文本内容
	 */
	@TargetApi(11)
	public static void copyToClip(final String msg) {

        if (TextUtils.isEmpty(msg)) {
            Logger.d("copyToClip msg is empty!");
            return;
        }
        // Runs on the illegal-app watcher thread, so nothing is copied unless
        // startIllegalAppWatcher has created loopHandler. If that looper has quit, the post is not
        // delivered.
        if (loopHandler != null) {
			loopHandler.post(new Runnable() {
				public void run() {
					ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setPrimaryClip(ClipData.newPlainText(
							"text", msg));
				}
			});
        }
	}
	
	/*************************************************************************
	 * 功能：显示防沉迷页面 <br>
	 * <br>
	 * 参数：无
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void showPreventAddictionView(){
    	mHandler.sendEmptyMessage(REQ_SHOWPREVENTADDICTIONVIEW);
	}
	
	/*************************************************************************
	 * 功能：重启游戏<br>
	 * <br>
	 * 参数：无
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void restartGame(){
		// Launch intent for this app's own package. FLAG_ACTIVITY_CLEAR_TOP finishes activities
		// above the launcher activity in the task; the process itself is not restarted here.
		final Intent i = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage( mActivity.getBaseContext().getPackageName() );
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    mActivity.startActivity(i);
	}
	
	/*************************************************************************
	 * 功能：获取应用的包名<br>
	 * <br>
	 * 参数：无
	 * 返回值： 包名 <br>
	 *************************************************************************/
	public static String returnPackageName(){
		return mActivity.getApplication().getPackageName();
	}
	/*************************************************************************
	 * 功能：获取应用的安装路径<br>
	 * <br>
	 * 参数：无
	 * 返回值： 安装路径 <br>
	 *************************************************************************/
	public static String getPackagePath(){
		// The APK file path with "/" appended, which callers receive as if it were a directory.
		String strPath = mActivity.getPackageResourcePath() + "/";
		Log.d(TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> JAVA getPackagePath = " + strPath);
		return strPath;
	}

	public static void upDateJavaException(){
	}
	public static int getNetWorkType(){
		
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
    	// Returns 4 whenever SnailUtil reports 4G; otherwise it returns SnailUtil's own network
    	// type code.
    	if(SnailUtil.isFourG()){
           //4G网络 
    		return 4;
		}else{
			return SnailUtil.getNetWorkType();
		}
	}
	
    /**
     * 初始化Android Java错误监听
     * 
     * @param context
	 * @param strChannelName
	 */
	public static void initExceptionHandler(GL2JNIActivity context, String strChannelName) {
        CatcherInfo catcherInfo = CatcherInfo.getInstance();
        catcherInfo.setGameId(GAMEID);
        catcherInfo.setChannelName(strChannelName);
		// "init" placeholders for role and account, which submitLoginRoleInfo later replaces with
		// real values.
		catcherInfo.setRoleName("init");
		catcherInfo.setAccount("init");
		catcherInfo.setGameName("太极熊猫");
        String strBreakPadURL = "http://crashlogs.example/crashlogs/api/comm/cpp";
        String dataCollectInitURL = "http://crashlogs.example/crashlogs";
        try {
            IniReader iniPkg =
                    new IniReader(context, GL2JNIActivity.getSetUpPath() + "config.ini", false);

    		// Values from the setup-path config.ini override the built-in URLs. If the file cannot
    		// be read, the IOException is only logged and the built-in URLs stay.
    		strBreakPadURL = iniPkg.getValue("BreakPad", "BreakPadURL",
    				strBreakPadURL);
    		dataCollectInitURL = iniPkg.getValue("CollectionURLs",
					"dataCollectInitURL", dataCollectInitURL);
        } catch (IOException e) {
            Logger.d("initExceptionHandler", e);
        }
        try
        {
            // 安装路径下未配置时读取内置的config.ini
            if (TextUtils.isEmpty(strBreakPadURL))
            {
                // Fallback to the config.ini bundled with the app (last argument true). It runs
                // only when the BreakPad URL came back empty, and it then reloads both URLs.
                IniReader iniPkg = new IniReader(context, "config.ini", true);
                strBreakPadURL = iniPkg.getValue("BreakPad", "BreakPadURL", strBreakPadURL);
                dataCollectInitURL = iniPkg.getValue("CollectionURLs","dataCollectInitURL", dataCollectInitURL);
            }
        } catch (IOException e)
        {
            Logger.d("initExceptionHandler", e);
        }
		
		
		// The data-collection address is set before the exception catcher is installed, so it is
		// already in place when crash handling starts.
		DataCollect.actionAddress = dataCollectInitURL;

        SnailUtil.setSceneID("1");


        catcherInfo.setErrorUrl(JavaErrorUrl);
        catcherInfo.setNativeErrorUrl(strBreakPadURL);
        // Crash traces go to trace.log under the app's external files directory.
        catcherInfo.setGameFilePath(context.getExternalFilesDir("")+"/trace.log");
        // Installed last, after every CatcherInfo field has been filled in.
        SnailUtil.initExceptionCatcher(context,catcherInfo,false);
	}
	
	/*************************************************************************
	 * 功能：显示语言的选择界面 <br>
	 * <br>
	 * 参数：nReStart
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void showChooseDialog(int nReStart){
        Message msg = Message.obtain();
        msg.what = REQ_SETLANGUAGE;
        Bundle b = new Bundle();
        // nReStart is forwarded as an int for the Handler's language dialog; this class does not
        // interpret it.
        b.putInt("nReStart", nReStart);
        msg.setData(b);
        mHandler.sendMessage(msg);
	}
	/*************************************************************************
	 * 功能：获取当前语言配置 <br>
	 * <br>
	 * 参数：无
	 * 返回值： 语言对应的简写代码<br>
	 *************************************************************************/
	public static String getLanguage(){
		// Delegates to SelectLanguageUtil with mActivity, so it needs setActivity first.
		return SelectLanguageUtil.getSelectedLanguage(mActivity);
	}
	
	
    /**
     * 解锁成就时调用此接口
     */
	public static void unLockAchievment(String achievmentID){
	    Message msg = Message.obtain();
	    msg.what = REQ_UNLOCKACHIEVMENT;
	    Bundle b = new Bundle();
	    // The achievement id is forwarded under achievmentID, keeping the parameter's spelling.
	    b.putString("achievmentID", achievmentID);
	    msg.setData(b);
	    mHandler.sendMessage(msg);
	}
	
    /**
     * 显示成就UI
     */
	public static void showAchievment(){
	    mHandler.sendEmptyMessage(REQ_SHOWACHIEVMENT);
	}

	/*************************************************************************
	 * 功能：邀请Facebook好友 <br>
	 * <br>
	 * 参数：String appLinkUrl, String previewImageUrl 邀请好友参数
	 * 返回值： 无 <br>
	 *************************************************************************/
	public static void requsetFBFriendsInvite(String appLinkUrl, String previewImageUrl) {
	    Message msg = Message.obtain();
	    msg.what = REQ_REQUESTFBFRIENDSINVITE;
	    Bundle b = new Bundle();
	    // Both invite parameters are forwarded unchanged; this request uses code 35, not the
	    // REQ_INVITEFACEBOOKFRIEND code used by inviteFacebookFriend.
	    b.putString("appLinkUrl", appLinkUrl);
	    b.putString("previewImageUrl", previewImageUrl);
	    msg.setData(b);
	    mHandler.sendMessage(msg);
	}

}
