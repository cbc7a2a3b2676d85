/*
 * Turns queued ad messages into UserDefHttpUtil report calls on the main thread of the activity it
 * was built with. DataCollect posts AD_PAUSE, AD_RESUME and AD_EVENT messages whose bundles carry
 * account, game id and strFenbianlv strings. handleMessage unpacks each bundle and forwards the
 * values. It always reports the media channel id given to the constructor and the fixed ADGAMEID,
 * not the channel and game ids in the bundle.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.snail.statistic.register.UserDefHttpUtil;

class ADHandler extends Handler {
	
	// 业务参数
	public static final String ADGAMEID = "129";
	
	// 事件定义
	public static final int AD_PAUSE = 1;
	public static final int AD_RESUME = 2;
	public static final int AD_EVENT = 3;
	public static final String TAG = "appstore";
	
	/**
	 * Static, so each new ADHandler replaces the activity that every instance reports with.
	 */
	static Activity mActivity;
	
	private String mStrMediaChannelId;
	
	ADHandler(Activity activity, String strMediaId) {
		// Bound to the activity's main looper, so messages sent from any thread are handled on the
		// UI thread in the order they were sent.
		super(activity.getMainLooper());
		mActivity = activity;
		mStrMediaChannelId = strMediaId;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		Bundle bundle = msg.getData();
		
		switch (msg.what) {
			case AD_PAUSE : {
				
				String strChannelId = bundle.getString("strChannelId");
				String strAccount = bundle.getString("strAccount");
				String strGameId = bundle.getString("strGameId");
				String strFenbianlv = bundle.getString("strFenbianlv");
				
				// Logs the values that are actually reported: the stored channel id and ADGAMEID,
				// not the bundle's.
				Log.w(TAG, "AD pause strChannelId="+mStrMediaChannelId+" strAccount = "+strAccount+" strGameId = "+ADGAMEID+" strFenbianlv = "+strFenbianlv);
						
				UserDefHttpUtil.pause(mActivity, mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv );
				} break;
			case AD_RESUME : {
				String strChannelId = bundle.getString("strChannelId");
				String strAccount = bundle.getString("strAccount");
				String strGameId = bundle.getString("strGameId");
				String strFenbianlv = bundle.getString("strFenbianlv");
				
				Log.w(TAG, "AD resume strChannelId = " + mStrMediaChannelId+" strAccount = "+strAccount+" strGameId = "+ADGAMEID+" strFenbianlv = "+strFenbianlv);
				UserDefHttpUtil.resume(mActivity, mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv);
				Log.w(TAG, "UserDefHttpUtil.resume finish!");
				} break;
			case AD_EVENT: {
				int event = bundle.getInt("event");
				// Event 3 is dropped without a report. Any other id is forwarded as its decimal
				// string, so 2 becomes "2".
				if( event != 3 ) {
					String strChannelId = bundle.getString("strChannelId");
					String strAccount = bundle.getString("strAccount");
					String strGameId = bundle.getString("strGameId");
					String strFenbianlv = bundle.getString("strFenbianlv");
					
					Log.w(TAG, "AD event id = " + event+" strChannelId = " + mStrMediaChannelId+" strAccount = "+strAccount+" strGameId = "+ADGAMEID);
					
					UserDefHttpUtil.event(mActivity, String.valueOf(event), mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv, "2");
				}
			} break;
		}
	}
}
