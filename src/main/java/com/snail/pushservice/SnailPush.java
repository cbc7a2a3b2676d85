/*
 * Decides from a remote check whether the push service should run, then starts or stops it through
 * one shared ServiceManager. init fetches checkUrl. A JSON reply whose isPush is true starts the
 * service. A false reply stops it only if the saved IS_SHUT_DOWN flag says it was running. A
 * failed request starts it anyway. Start and stop each write that flag to client_preferences, so
 * the next init sees the last state.
 */
package com.snail.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.snail.SnailApp;
import com.snail.util.HttpUtil;
import com.cyrorel.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailPush {

	/**
	 * Null until the first start, then reused, so stopPushService can stop the instance a start
	 * created.
	 */
	private static ServiceManager serviceManager;
	/**
	 * 
	 * @param checkUrl	Check if need to start push service server.
	 * @param apikey	Your apk key.
	 * @param host		Push service host.
	 * @param port		Push service port.
	 */
	public static void init(final String checkUrl,final String  apikey ,final String host ,final String port){
		
		
		final SharedPreferences sp = SnailApp.getContext().getSharedPreferences(
				 "client_preferences", Context.MODE_PRIVATE);
		try {
		
			// Read before the request, so the callback uses the state saved at init time; it
			// defaults to true when the flag was never written, so a first run never calls stop.
			final boolean isShutDown = sp.getBoolean("IS_SHUT_DOWN", true);
			HttpUtil.get(checkUrl,
					new HttpUtil.HttpCallbackListener() {
						
						@Override
						public void onSuccess(String response) {
							Log.d("TAG", "SnailPush init onSuccess = "+ response);
							try {
								JSONObject json = new JSONObject(response);
								// A missing isPush key throws JSONException, which is caught and
								// leaves the service as it is; any value other than the text true,
								// in any letter case, counts as false.
								boolean isPush = Boolean.valueOf(json.get("isPush").toString());
								if (isPush) {

									startPushService(apikey, host,port);
								}else{
									
									if (isShutDown == false) {
										
										stopPushService();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String errorMessage, Throwable throwAble) {
							// A failed check still starts the service.
							startPushService(apikey, host, port);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @param apikey	Your apk key.
	 * @param host		Push service host.
	 * @param port		Push service port.
	 */
	public static void startPushService(String apikey, String host, String port){
		
		Context context = SnailApp.getContext();
		LogUtil.d("TAG", "context is " + context);
		SharedPreferences sp = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IS_SHUT_DOWN", false);
		// commit writes synchronously, so the flag is stored before the service starts.
		editor.commit();
		
		serviceManager = getServiceManager();
		serviceManager.setConnection(apikey, host, port);

		// getIdentifier returns 0 when the app has no drawable with that name.
		serviceManager.setNotificationIcon(context.getResources().getIdentifier(
				"notification", "drawable", context.getPackageName()));

		serviceManager.setLargeNotificationIcon(context.getResources()
				.getIdentifier("notification_large", "drawable", context.getPackageName()));
		serviceManager.startService();
	}
	
	public static void stopPushService(){
		
		SharedPreferences sp = SnailApp.getContext().getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IS_SHUT_DOWN", true);
		editor.commit();
		
		// Before any start in this process the manager is null, and only the flag is written.
		if (serviceManager != null) {
			
			serviceManager.stopService();
		}
	}
	
    /**
     * Synchronized, so two concurrent first starts still create a single ServiceManager.
     */
    private static synchronized  ServiceManager getServiceManager(){
    	
    	if (serviceManager == null) {
			
    		serviceManager = new ServiceManager(SnailApp.getContext());
		}
    	return serviceManager;
    }
	
	
}
