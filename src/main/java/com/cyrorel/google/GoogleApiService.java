/*
 * Lazily builds one shared Google API client for games sign-in and passes its connection events to
 * a single registered callback. It also checks which subscriptions the device owns and reports
 * each one to the game server. For each purchase it first reads a locally cached record keyed by
 * the order ID, and it skips purchases whose cached expiry is still in the future. If the purchase
 * carries a role other than the cached current role, the user must confirm in a dialog before the
 * request is sent. A successful server reply writes the new expiry back to the cache.
 */
package com.cyrorel.google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.payment.GoogleSubsPurchaseSession;
import com.cyrorel.session.response.GoogleSubsResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.LogUtil;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleApiService {

	private static final String TAG = "@CyroRel." + GoogleApiService.class.getSimpleName();
	
	public interface Callback{
		public void onConnected(Bundle bundle);
		public void onConnectionFailed(ConnectionResult connectionResult);
	}
	
	private static GoogleApiClient googleApiClient;
	private static Callback callback;
	private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnectionSuspended(int cause) {
			// A suspended client reconnects at once with optional sign-in, so a lost connection
			// does not need a new sign-in prompt.
			googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		}
		@Override
		public void onConnected(Bundle bundle) {
			Log.d(TAG,"GoogleApiClient onConnected");
			if(callback != null){
				callback.onConnected(bundle);
			}
		}
	};
	private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			Log.d(TAG,"GoogleApiClient onConnectionFailed");
			if(callback != null){
				callback.onConnectionFailed(connectionResult);
			}
		}
	};
	
	/**
	 * Returns null, and builds nothing, when server_client_id is missing or empty. Otherwise the
	 * client is built once, stored in a static field and returned on later calls without
	 * connecting it. The caller must call connect, and events then go to whatever callback is set
	 * at that moment.
	 */
	public static GoogleApiClient getGoogleApiClient(){
		if(googleApiClient == null){
			Log.d(TAG,"GoogleApiClient create");
			String serverClientId = "";
			try {
				 serverClientId = ResUtil.getString("server_client_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(serverClientId)){
				Log.d(TAG,"server_client_id is null");
				return null;
			}
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				    .requestEmail()
				    .requestIdToken(serverClientId)
				    .build();
			googleApiClient = new GoogleApiClient.Builder(MyEngine.getEngine().getContext())
					.addConnectionCallbacks(connectionCallbacks)
					.addOnConnectionFailedListener(connectionFailedListener)
					.addApi(Auth.GOOGLE_SIGN_IN_API,signInOptions)
					.addApi(Games.API)
					.build();
		}
		return googleApiClient;
	}
	
	/**
	 * Holds only one callback, so each call replaces the last; passing null stops events from
	 * being forwarded.
	 */
	public static void setCallback(Callback callback){
		GoogleApiService.callback = callback;
	}

	/**
	 * Returns true only for SUCCESS. Any other status, such as a missing or outdated Play Services
	 * install, gives false.
	 */
	public static boolean isGooglePlayServiceAvailable(Context context){
		int response = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	    if(response == ConnectionResult.SUCCESS){
	    	LogUtil.e(TAG,"GoogleService is available.");
	        return true;
	    }else{
	    	LogUtil.e(TAG,"GoogleService is NOT available.");
	        return false;
	    }
	}
	
	/**
	 * Returns silently, without starting billing, unless both google_public_key and google_game_id
	 * are non-empty. Server replies for subscriptions found here are dropped by the empty
	 * callbacks.
	 */
	public static void queryOwnedSubs(final Context context, final ArrayList<String> skuSubsList){
		String google_public_key = "";
		String google_game_id = "";
		try {
			google_public_key = ResUtil.getString("google_public_key");
			google_game_id = ResUtil.getString("google_game_id");
			Log.d(TAG,"google_public_key#"+google_public_key );
			Log.d(TAG,"google_game_id#"+google_game_id);
		} catch (Exception e) {
			Log.d(TAG,"google_game_id or google_public_key is null");
		}
		if (TextUtils.isEmpty(google_public_key) || TextUtils.isEmpty(google_game_id)) {
			return;		
		} 
		final IabHelper mHelper = new IabHelper(context, google_public_key);		
		mHelper.enableDebugLogging(true);		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				try {
					mHelper.queryInventoryAsync(true, null, skuSubsList,
							new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(
									IabResult result, Inventory inv) {
								if (!result.isFailure()) {
									// Only subscription-type purchases are checked, and a purchase
									// without an order ID is skipped because that ID is the cache
									// key.
									List<String> skuOwnedSubsList = inv.getAllOwnedSkus(IabHelper.ITEM_TYPE_SUBS);
				                    for (String purchaseId : skuOwnedSubsList) {
				                        Purchase  purchase = inv.getPurchase(purchaseId);                        
				                        if(purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
				                        	requestSubs(context, purchase, purchaseId, new GoogleSubsCallback() {								
												@Override
												public void onSuccess() {									
												}								
												@Override
												public void onFail(GoogleSubsResponse googleSubsResponse) {
												}
											});
				                        }
				                    }
				                    mHelper.disposeWhenFinished();
								}
							}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHelper.disposeWhenFinished();
				}											
			}		
		});		
	}
	
	/**
	 * The caller must have set callback, since every path that reaches the server calls it without
	 * a null check.
	 */
	public static void requestSubs(final Context context, final Purchase purchase, final String purchaseId, 
	           final GoogleSubsCallback callback){
	 
		final GoogleSubsUtil googleSubsUtil = new GoogleSubsUtil(context, purchase.getOrderId());
		googleSubsUtil.praseJsonStr();
	 
		// Short-circuits with no network call and no callback. For example, a cached expiry one
		// hour past the current time returns here.
		if (!TextUtils.isEmpty(googleSubsUtil.getExpiryTimeMillis()) && 
				(Long.parseLong(googleSubsUtil.getExpiryTimeMillis()) >  System.currentTimeMillis()) )  {		 
				return;
		} 
		// The cancel flag is 1 when Play reports the subscription as not auto-renewing.
		final int isCanceled; 
		if (purchase.isAutoRenewing()) {
		    isCanceled = 0;			
		} else {
		    isCanceled = 1;
		}
		// A non-renewing purchase returns early once the cache has flagged it, so it is reported
		// only once.
		if (isCanceled == 1 && googleSubsUtil.getAutoRenewingIsReq() == 1) {
			return;
		}
		// Stays "0" when the payload has no roleId. It becomes "1" only when a roleId is present
		// and differs from the cached current role.
		String isRoleChange = "0";
		if (!TextUtils.isEmpty(getRole("roleId", purchase))) {
			if (getRole("roleId", purchase).equals(DataCache.getInstance().roleId)) {
				isRoleChange = "0";
			} else {
				isRoleChange = "1";
			}
		}
		final String roleName = getRole("roleName", purchase);
		final HttpApp httpApp = new HttpApp(context);
		// Runs with no progress dialog and no error toast, so a report sent in the background
		// shows nothing to the user.
		httpApp.setDialogUseful(false);  
		httpApp.setShowErrorToast(false);
		final HttpSession httpSession = new GoogleSubsPurchaseSession(purchase, purchaseId, isCanceled, isRoleChange); 			
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {		
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
			        final GoogleSubsResponse response = new GoogleSubsResponse((String)httpResult.getHttpSession().getResponseData());
			        if (response.getCode() == 1) {
				        String expiryTimeMillis = response.getExpiryTime();			        
				        // Stores the cancel flag under both keys, along with the server's expiry,
				        // which replaces the whole cached record for this order ID.
				        googleSubsUtil.saveSubsStr(isCanceled, isCanceled, expiryTimeMillis);
				        callback.onSuccess();
			        } else if (response.getCode() == 53062) {
				        // the server asks for confirmation of the role change before retrying
				        alertSubsRoleChangeDialog(context, roleName,  new DialogInterface.OnClickListener() {								
							// Confirming reruns the whole method, so the cache checks and the role
							// comparison are done again before the retry.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which ==  DialogInterface.BUTTON_POSITIVE) {
									requestSubs(context, purchase, purchaseId, callback);
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									callback.onFail(response);
								}								
							}
			    		});		        	 
			        } else {
					    callback.onFail(response);
			        }
				} else {
					// A null response means the HTTP request itself failed, not that the server
					// rejected it.
					callback.onFail(null);
				}
			}	
		});
		// The session is sent only after the user confirms the role change, and declining reports
		// onFail with null.
		if (isRoleChange.equals("1")) {
			alertSubsRoleChangeDialog(context, roleName, new DialogInterface.OnClickListener() {								
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which ==  DialogInterface.BUTTON_POSITIVE) {
						httpApp.request(httpSession);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						callback.onFail(null);
					}								
				}
			});
		} else {
			httpApp.request(httpSession);
		}		
	} 
	
	/**
	 * Decodes the developer payload from Base64, parses it as JSON and returns the named field. It
	 * returns an empty string when the payload is null, the key is absent or decoding fails.
	 */
	private static String getRole(String roleKey, Purchase purchase) {
		String role = "";
		String payload = purchase.getDeveloperPayload();
		if (payload != null) {
			try{
			   String spayload = new String(Base64.decode(payload, Base64.DEFAULT));
			   JSONObject obj = new JSONObject(spayload);
			   if (obj.has(roleKey)) {
				   role = obj.getString(roleKey);
			   }
			} catch (Exception e) {
			   e.printStackTrace();
			}
	    }
		return role;
	}
	
	/**
	 * Both buttons share the one listener, which tells them apart by which. The material light
	 * alert theme is used only on API 21 and above. The role name is formatted into the resource
	 * message.
	 */
	public static void alertSubsRoleChangeDialog(Context context, String roleName, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		builder.setMessage(String.format(Res.getString("google_subs_role_change"), roleName));
		builder.setPositiveButton(Res.getString("permission_ok"), listener);
		builder.setNegativeButton(Res.getString("permission_cancel"), listener);
		builder.show();
	}
	/**
	 * onFail gets the server response when the server rejects the purchase. It gets null when the
	 * HTTP call fails or the user declines the first role-change dialog.
	 */
	public interface GoogleSubsCallback {
		  
		  void onSuccess();

		  void onFail(GoogleSubsResponse googleSubsResponse);

	}	
}
