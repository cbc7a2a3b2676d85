/*
 * Receives the statistics messages that DataCollect posts and, on the activity's main thread,
 * forwards each one to the matching SnailLog call. Message codes are the COLLECT_ constants, and
 * each case reads the bundle keys DataCollect wrote under the same names. Initialization fills in
 * default report addresses. A static flag splits login messages into the first login and later
 * logins.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.snail.statistic.log.SnailLog;

class DataCollectHandle extends Handler {
	
	// 事件定义
	static final int COLLECT_INIT = 0x01;
	static final int COLLECT_LOGIN = 0x02;
	static final int COLLECT_CREATEROLE = 0x03;
	static final int COLLECT_ACTIVITE = 0x04;
	static final int COLLECT_LOADRES = 0x05;
	static final int COLLECT_LOGINAGAIN = 0x06;
	static final int COLLECT_START = 0x07;
	static final int COLLECT_OFFLINE = 0x08;
	static final int COLLECT_LOGOUT = 0x09;
	static final int COLLECT_CUSTOMEVENT = 0x0A;
	
	static final String TAG = "appstore";
	Activity mActivity;
	/**
	 * Static and reset by each constructor, so every instance reports with the most recently given
	 * activity.
	 */
	static Context mContext;
	
	/**
	 * Static, so it lasts across new handlers for the life of the process.
	 */
	private static boolean m_bIsLogined = false;					// 是否已登录

	DataCollectHandle(Activity activity) {
		super(activity.getMainLooper());
		
		mActivity = activity;
		mContext = activity;
		
	}
	
	// 数据收集初始化
	void DataCollectInit(Bundle bundle){
		
		int gameId = bundle.getInt("gameId");
		int serverId = bundle.getInt("serverId");
		String serverIp = bundle.getString("serverIp");
		String account = bundle.getString("account");
		String roleName = bundle.getString("roleName");
		String channelId = bundle.getString("channelId");
		String url = bundle.getString("url");
		String myFenBianLv = bundle.getString("myFenBianLv");
		
		// DataCollect hands on its actionAddress (from config.ini); the default is used when it is empty.
		String actionAddress = bundle.getString("actionAddress");
		// Empty or null values for either address fall back to the defaults below.
		if( TextUtils.isEmpty(actionAddress) ) {
			actionAddress = "https://crashlogs.example/crashlogs";
		}
		
		if( TextUtils.isEmpty(url) ) {
			url = "http://stats.example/actionimp.json";
		}
		
		// 初始化服务器参数
		Log.w(TAG, "dataCollectionInit("+gameId+","+serverId+","+serverIp+","+account+","+roleName+","+channelId+","+url+","+myFenBianLv+")");
		SnailLog.dataCollectionInit(gameId, serverId, serverIp, account, roleName, channelId, url, myFenBianLv, actionAddress);
		// Start is reported here only for a nonzero serverId with an empty serverIp; otherwise
		// only an explicit COLLECT_START reports it.
		if( ( serverId != 0 ) && TextUtils.isEmpty(serverIp)  ) {
			SnailLog.collectStart(mContext);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		
		switch (msg.what) {

		case COLLECT_INIT:
			// Declared in this case but in scope for the whole switch, so later cases reassign it.
			Bundle bundle = msg.getData();
			DataCollectInit(bundle);
			
			break;
			
		case COLLECT_LOGIN:
			bundle = msg.getData();
			boolean isSuccess = bundle.getBoolean("isSuccess");
			int actTime = bundle.getInt("actTime");
			
			Log.w(TAG, "collectLogin("+isSuccess+","+actTime+")");
			
			// 首次登录上报collectLogin，之后按再次登录上报
			if(!m_bIsLogined) {
				// The first login message in the process is reported as a login even if it failed.
				// For example, a failure followed by a success gives collectLogin(false), then
				// collectLoginAgain(true).
				SnailLog.collectLogin(mContext, isSuccess, actTime);
				m_bIsLogined = true;
			} else {
				SnailLog.collectLoginAgain(mContext, isSuccess);
			}
			break;
			
		case COLLECT_CREATEROLE:
			actTime = msg.getData().getInt("actTime");
			
			Log.w(TAG, "collectCreateRole("+actTime+")");
			
			SnailLog.collectCreateRole(mContext, actTime);
			
			break;
			
		case COLLECT_ACTIVITE:
			Log.w(TAG, "collectActivation()");
			SnailLog.collectActivation(mContext);
			
			break;
			
		case COLLECT_LOADRES:
			isSuccess = msg.getData().getBoolean("isSuccess");
			Log.w(TAG, "collectLoadResource("+isSuccess+")");
			SnailLog.collectLoadResource(mContext, isSuccess);
			
			break;
			
		// Explicit re-login reports go straight through and leave m_bIsLogined unchanged.
		case COLLECT_LOGINAGAIN:
			isSuccess = msg.getData().getBoolean("isSuccess");
			Log.w(TAG, "collectLoginAgain("+isSuccess+")");
			SnailLog.collectLoginAgain(mContext, isSuccess);
			
			break;
			
		case COLLECT_START:
			SnailLog.collectStart(mContext);
			
			break;
			
		// DataCollect.onResume also sends this, with actTime 0 and the measured pause length in
		// seconds as putTime.
		case COLLECT_OFFLINE:
			bundle = msg.getData();
			actTime = bundle.getInt("actTime");
			int putTime = bundle.getInt("putTime");
			
			Log.w(TAG, "collectOffLine("+actTime+","+putTime+")");
			
			SnailLog.collectOffLine(mContext, actTime, putTime);
			
			break;
			
		case COLLECT_LOGOUT:
			bundle = msg.getData();
			actTime = bundle.getInt("actTime");
			putTime = bundle.getInt("putTime");
			
			Log.w(TAG, "collectLogout("+actTime+","+putTime+")");
			
			SnailLog.collectLogout(mContext, actTime, putTime);
			
			break;
			
		case COLLECT_CUSTOMEVENT:
			bundle = msg.getData();
			int eventID = bundle.getInt("eventID");
			actTime = bundle.getInt("actTime");
			String content = bundle.getString("content");
			
			Log.w(TAG, "collectCustomEvent("+eventID+","+actTime+","+content+")");
			
			SnailLog.collectCustomEvent(mContext, eventID, actTime, content);
			
			break;
		}
	} 

}
