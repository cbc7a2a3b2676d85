/*
 * Static entry point that the game calls to report statistics and ad lifecycle events. Each
 * collect method packs its arguments into a Bundle and posts it to mHandler, a DataCollectHandle,
 * while the Ad methods post to mADHandler, an ADHandler. Both handlers run on the activity's main
 * looper, and a call is silently dropped while its handler is null. setActivity must run first to
 * create mHandler and fix the start time; ActiveAd must run to create mADHandler. onPause and
 * onResume reuse the ad values last remembered in mAdInfomation and time the pause to report
 * offline seconds.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DataCollect {

	private static final String TAG = "appstore";
	/**
	 * Wall-clock milliseconds at the first setActivity call; 0 means it has not been set.
	 */
	private static long smStartGameTime = 0;
	/**
	 * Holds milliseconds, not seconds, elapsed since smStartGameTime at the last onPause; it is 0
	 * before any pause.
	 */
	private static long smPauseSecondsTime = 0;
	
	// 手游平台业务参数
	public static String actionAddress = "";
	
	// 趣游AD广告
	private static String smADMediaChannelId = "0";
	
	public static Context mContext = null;
	public static Activity mActivity = null;
	public static Handler mHandler = null;
	/**
	 * Null until ActiveAd finds a non-negative media id; while it is null every ad call does
	 * nothing.
	 */
	public static Handler mADHandler = null;

	public static void setActivity(Activity wnd) {
		
		mActivity = wnd;
		
		// A new handler is created on each call and replaces the previous one.
		mHandler = new DataCollectHandle(wnd);
		
		// Only the first call sets the start time, so a later activity keeps measuring from the
		// original start.
		if( smStartGameTime == 0) {
			smStartGameTime =  System.currentTimeMillis();
		}
	}
	
	private static long GetCurrMillisTimeToStartGame() {
		
		// Before setActivity, smStartGameTime is 0, so this returns raw epoch milliseconds.
		return System.currentTimeMillis() - smStartGameTime;
	}
	
	public static void ActiveAd(Activity activity) {
		
		int nMediaID = getADMediaID(activity);
		String strAdMediaId = String.valueOf(nMediaID);
		Log.w(TAG, "Active AD collect and Media channel id is " + strAdMediaId+" nMediaID="+nMediaID);
		// Only a non-negative id enables ad reporting; -1 leaves both mADHandler and the channel
		// id unchanged.
		if( nMediaID >= 0 ) {
			mADHandler = new ADHandler(activity, strAdMediaId);
			smADMediaChannelId = strAdMediaId;
		}
	}
	
	public static String getADMediaChannelId() {
		return smADMediaChannelId;
	}
	
	/**
	 * Returns -1 when the package is not found or the manifest has no meta-data block; a missing
	 * "media_id" key reads as 0.
	 */
	public static int getADMediaID(Activity wnd) {
		
		int ret = -1;
		try {
			
	        // GET_META_DATA is needed for metaData to be filled in.
	        ApplicationInfo ai = wnd.getPackageManager().getApplicationInfo(wnd.getPackageName(),PackageManager.GET_META_DATA);
	        if (ai.metaData != null) {
	        	ret = ai.metaData.getInt("media_id");
	        }
	        
		} catch (PackageManager.NameNotFoundException e) {
	    }
		return ret;
	}

	/**
	 * 数据收集 
	 * 游戏初始化数据收集
	 * 
	 * @param gameId  游戏ID
	 * @param serverId  服务器ID
	 * @param serverIp  服务器IP
	 * @param account  用户名
	 * @param roleName  角色名称
	 * @param myFenBianLv 用户的唯一标识
	 * 
	 */
	
	public static void dataCollectionInit(int gameId, int serverId, String serverIp, String account, String roleName, String channelId, String url, String myFenBianLv) {
		
		// Every collect method drops the call when setActivity has not yet created the handler;
		// nothing is queued for later.
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_INIT;
			Bundle bundle = new Bundle();
			bundle.putInt("gameId", 3802);
			bundle.putInt("serverId", serverId);
			bundle.putString("serverIp", serverIp);
			bundle.putString("account", account);
			bundle.putString("roleName", roleName);
			bundle.putString("channelId", channelId);
			bundle.putString("url", url);
			bundle.putString("myFenBianLv", myFenBianLv);
			// Takes actionAddress as it is at call time; DataCollectHandle substitutes a default
			// when it is empty.
			bundle.putString("actionAddress", actionAddress);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * 数据收集登陆统计
	 * 
	 * @param isSuccess  是否成功
	 * @param actTime   验证让时间
	 */

	public static void collectLogin(boolean isSuccess, int actTime) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_LOGIN;
			Bundle bundle = new Bundle();
			bundle.putInt("actTime", actTime);
			bundle.putBoolean("isSuccess", isSuccess);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 数据收集离线统计
	 * @param actTime   验证让时间
	 * @param putTime 离线秒数
	 */
	
	public static void collectOffLine(int actTime, int putTime) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_OFFLINE;
			Bundle bundle = new Bundle();
			bundle.putInt("actTime", actTime);
			bundle.putInt("putTime", putTime);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
		
	}
	
	public static void onCreate() {
	}
	
	public static void onPause() {
		// Recorded before the ad check, so onResume can measure the pause length even when ads are
		// off.
		smPauseSecondsTime = GetCurrMillisTimeToStartGame();
		
		Log.w(TAG, "DataCollect.onPause");
		if( mADHandler != null ) {
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_PAUSE;
			Bundle bundle = new Bundle();
			bundle.putString("strChannelId", "");
			// Account and game id are null until an Ad method has run; strFenbianlv stays null
			// until AdPause or AdResume has run.
			bundle.putString("strAccount", mAdInfomation.mStrAccount);
			bundle.putString("strGameId",  mAdInfomation.mStrGameId);
			bundle.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);
			
			msg.setData(bundle);
			mADHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created when the class loads, so onPause and onResume can read its fields before any Ad call
	 * has filled them.
	 */
	private static AdInfo mAdInfomation = new AdInfo();
	
	public static void onResume() {
		// 第一次执行onResume时发送事件2
		Log.w(TAG, "DataCollect.onResume");
		if( mADHandler != null ) {
			// On the first resume with ads on, event 2 is sent before the resume message. AdEvent
			// also overwrites the remembered account and game id with "", so that resume message
			// carries empty strings for both.
			if( sm_IsFirst ) {
				AdEvent(2, smADMediaChannelId, "", "");
				sm_IsFirst = false;
			}
			
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_RESUME;
			Bundle bundle = new Bundle();
			bundle.putString("strChannelId", "");
			bundle.putString("strAccount", mAdInfomation.mStrAccount);
			bundle.putString("strGameId",  mAdInfomation.mStrGameId);
			bundle.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);
			msg.setData(bundle);
			mADHandler.sendMessage(msg);
		}
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_OFFLINE;
			// A gap too large for an int makes Integer.valueOf throw NumberFormatException.
			Bundle bundle = new Bundle();
			// 游戏恢复时统计离线时间，即resume时离上次pause的时间
			// 以秒为单位的间隔
			int offLineSeconds = Integer.valueOf( String.valueOf( (GetCurrMillisTimeToStartGame()-smPauseSecondsTime) / 1000L ) );
			// Example: paused at 5,000 ms and resumed at 17,500 ms gives 12,500 / 1000 = 12
			// seconds. With no earlier onPause the whole time since start counts, and gaps under
			// one second round down to 0 and send nothing.
			if( offLineSeconds > 0 ) {
				bundle.putInt("actTime", 0);
				bundle.putInt("putTime", offLineSeconds);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 数据收集登出统计
	 * @param actTime   验证让时间
	 * @param putTime 离线秒数
	 */
	public static void collectLogout(int actTime, int putTime) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_LOGOUT;
			Bundle bundle = new Bundle();
			bundle.putInt("actTime", actTime);
			bundle.putInt("putTime", putTime);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 数据收集创建角色统计
	 * @param actTime 某质点时间
	 */
	public static void collectCreateRole(int actTime) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_CREATEROLE;
			Bundle bundle = new Bundle();
			bundle.putInt("actTime", actTime);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 数据收集  激活统计
	 */
	
	public static void collectActivation() {
		
		if (mHandler!=null) {	
			// Sent without a bundle, because the handler reads no data for this event.
			mHandler.sendEmptyMessage(DataCollectHandle.COLLECT_ACTIVITE);
		}
	}
	

	/**
	 * 数据收集  加载资源统计
	 * @param isSuccess 是否加载成功
	 */
	
	public static void collectLoadResource(boolean isSuccess) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_LOADRES;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSuccess", isSuccess);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
		
	}
	

	/**
	 * 数据收集 再次登录统计
	 * 
	 * @param isSuccess 是否成功
	 */
	
	public static void collectLoginAgain(boolean isSuccess) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_LOGINAGAIN;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSuccess", isSuccess);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * start数据收集
	 */
	
	public static void collectStart() {
		
		if (mHandler!=null) {
			mHandler.sendEmptyMessage(DataCollectHandle.COLLECT_START);
		}
	}
	

	/**
	 * 自定义事件统计
	 * 
	 * @param eventID 自定义事件id
	 * @param actTime 某质点时间
	 * @param content 自定义内容
	 */
	
	public static void collectCustomEvent(int eventID, int actTime, String content) {
		
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = DataCollectHandle.COLLECT_CUSTOMEVENT;
			Bundle bundle = new Bundle();
			bundle.putInt("eventID", eventID);
			bundle.putInt("actTime", actTime);
			bundle.putString("content", content);
			msg.setData(bundle);
		
			mHandler.sendMessage(msg);
		}
	}
	
	// AD接口 开始
	private static boolean sm_IsFirst = true;
	
	/**
	 * 暂停AD广告发送
	 */
	public static void AdPause(String strChannelId, String strAccount, String strGameId, String strFenbianlv) {
		
		if( mADHandler != null ) {
			Log.w(TAG, "DataCollect::AdPause("+strChannelId+","+strAccount+","+strGameId+")");
			
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_PAUSE;
			Bundle bundle = new Bundle();
			bundle.putString("strChannelId", strChannelId);
			bundle.putString("strAccount", strAccount);
			bundle.putString("strGameId",  strGameId);
			bundle.putString("strFenbianlv", strFenbianlv);
			
			msg.setData(bundle);
			mADHandler.sendMessage(msg);
			
			// Remembered only when ads are on; onPause, onResume and AdEvent reuse these values.
			mAdInfomation.mStrAccount = strAccount;
			mAdInfomation.mStrGameId = strGameId;
			mAdInfomation.mStrFenbianlv = strFenbianlv;
		}
	}
	
	/**
	 * 恢复AD广告发送
	 */
	public static void AdResume(String strChannelId, String strAccount, String strGameId, String strFenbianlv) {

		if( mADHandler != null ) {
			Log.w(TAG, "DataCollect::AdResume("+strChannelId+","+strAccount+","+strGameId+")");
			
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_RESUME;
			Bundle bundle = new Bundle();
			bundle.putString("strChannelId", strChannelId);
			bundle.putString("strAccount", strAccount);
			bundle.putString("strGameId",  strGameId);
			bundle.putString("strFenbianlv", strFenbianlv);
			
			msg.setData(bundle);
			mADHandler.sendMessage(msg);
			
			mAdInfomation.mStrAccount = strAccount;
			mAdInfomation.mStrGameId = strGameId;
			mAdInfomation.mStrFenbianlv = strFenbianlv;
		}
	}
	
	/**
	 * @param event 事件类型
	 * @param strChannelId 联运媒体的唯一编号
	 * @param strAccount 用户名
	 * @param strGameId 游戏id
	 */
	public static void AdEvent(int event, String strChannelId, String strAccount, String strGameId ) {
		
		if( mADHandler != null ) {
			Log.w(TAG, "DataCollect::AdEvent("+event+","+strChannelId+","+strAccount+","+strGameId+")");
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_EVENT;
			Bundle bundle = new Bundle();
			bundle.putInt("event", event);
			bundle.putString("strChannelId", strChannelId);
			bundle.putString("strAccount", strAccount);
			bundle.putString("strGameId",  strGameId);
			// AdEvent has no strFenbianlv parameter, so it sends the value from the last AdPause
			// or AdResume.
			bundle.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);
			
			msg.setData(bundle);
			
			mADHandler.sendMessage(msg);
			
			// strFenbianlv is left as it was; only the account and game id are replaced.
			mAdInfomation.mStrAccount = strAccount;
			mAdInfomation.mStrGameId = strGameId;
		}
	}
	// AD接口 结束
}
