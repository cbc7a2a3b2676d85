package com.snail;

import com.cyrorel.kakao.GlobalApplication;
import android.content.Context;

import com.cyrorel.utils.LogUtil;

import java.util.UUID;

public class SnailApp extends GlobalApplication {
	
	private static final String TAG = "SnailSDK";
	public static String lifeCycleId = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUtil.d(TAG, "SnailApp onCreate");
		
		// The SDK context is the application context, so it lives as long as the process.
		MobileSDK.initialize(this);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// With a null listener, memory trims are only logged and passed to the registered callbacks.
		LogUtil.d(TAG, "SnailApp onTrimMemory " + level + " callListener is  " + callListener);
		if (callListener != null) {
			callListener.componentCallbacks(level);
		}
	}
	
	/***
	 * 获得不变的LifeCycleId
	 * @return
	 */
	public static String getLifeCycleID(){
		
		// If initialize has not run yet, the id is created here. Either way the same id is
		// returned for the rest of the process.
		if("".equals(SnailApp.lifeCycleId)){
			
			SnailApp.lifeCycleId = UUID.randomUUID().toString().replace("-", "");
		
		}
		LogUtil.i("TAG", "lifeCycleId is "+ lifeCycleId);
		return lifeCycleId;
	}
	
	private static OnMemoryCallbacks  callListener = null;
	public interface OnMemoryCallbacks{
		
		public void componentCallbacks(int level);  
	}
	
	public static void setCallListener(OnMemoryCallbacks  Listener ){
		
		SnailApp.callListener = Listener;
		LogUtil.d(TAG, "setCallListener  Listener == "+ Listener);
	}
	
	public static Context getContext() {
		return MobileSDK.getContext();
	}
	
	/**
	 * Only the first context initializes the SDK. Later contexts are ignored once one is set.
	 */
	public static void setContext(Context context) {
		if (MobileSDK.getContext() == null) {
			MobileSDK.initialize(context);
		}
	}
	
	public static void setDebugLogLevel() {
		LogUtil.LEVEL = 1;
	}
}
