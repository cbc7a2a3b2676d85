/*
 * Runs on a looper and turns game requests, told apart by the msg.what codes of
 * SnailJointOperationSDK, into calls on the billing and account service, Facebook share and
 * invite, Twitter share, Play Games achievements, analytics events and activity launches. Results
 * go back to native code through the static SnailJonitOperationJni methods, mostly from
 * asynchronous callbacks. REQ_INIT must be handled before login or sharing, because it sets up the
 * service, registers the login action on mLoginCallback, fills the price map and installs the
 * Facebook and Twitter callbacks. Some analytics events are guarded by boolean flags in the
 * AFCollect shared preferences so they are sent once. Codes not matched here go to
 * SnailJointOperationSDK.defaultHandleMessage.
 */
package com.snail.jointoperation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.snail.google.gameservice.PlayGame;
import com.snail.statistic.update.VersionUtil;
import com.snail.twitter.util.TwitterUtil;
import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingLanguage;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.DataCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import snail.fb.share.SnailFBShare;

import twitter4j.Status;

/**
 * The activity, callback manager and Twitter helper live in static fields, so constructing a
 * second handler replaces them for every instance.
 */
public class SnailJointOperationHandler extends Handler {

	/**
	 * Tag
	 */
     static final String	TAG 			= "appstore";
     
	/**
	 * 引用activity变量
	 */
     static Activity mActivity = null;

     /**
      * Passed to SnailFBShare both for the share setup in REQ_INIT and for friend invites.
      */
     static CallbackManager mCallbackManager = null;
     /**
      * Its login callback is set once in REQ_INIT, and it is used again on every REQ_SHARETWITTER.
      */
     static TwitterUtil mTwitterUtil = null;

     
	/**
	 * activity屏幕方向
	 */
     static int		mOrientation = 0;
	
	/**
	 * debug模式
	 */
	static int		mDebugMode = 0;
	
	/**
	 * 是否创建浮动窗口
	 */
	static boolean  smIsCreatedFloatView = false;
	
	/**
	 * 游戏ID
	 */
	private static final String sm_strGameID    = "129";
	
	/**
	 * 合作商ID
	 */
	private static final String sm_strPartnerID = "1290601";

	/**
	 * 服务器Id
	 */
	private String mServerId = "";
	
	/**
	 * 账号Id
	 */
	private String mAccountId = "";


	/**
	 * Holds the source and account in the form source|id. For example, a Google login whose
	 * params[1] is abc gives Google|abc.
	 */
	private String mAccount = "";

	/**
	 * Shared by REQ_LOGIN, REQ_LOGINOFFICIAL and REQ_SWITCHACCOUNT, but its action.login entry is
	 * added only in REQ_INIT.
	 */
	private BillingCallback mLoginCallback = new BillingCallback();
	private BillingCallbackResult mLoginResult = new BillingCallbackResult() {
		@Override
		public void onResult(int resultCode, String resultMessage, String[] params) {
			// Only successful logins with code 1 are handled. params[0] selects the type, and
			// which of params[1] to params[3] become the native id and token depends on that type.
			if ("action.login".equals(resultMessage) && resultCode == 1) {
				Log.d(TAG,"REQ_LOGIN BillingCallback:args[0]," + params[0]);
				Log.d(TAG,"REQ_LOGIN BillingCallback:args[1]," + params[1]);
				Log.d(TAG,"REQ_LOGIN BillingCallback:args[2]," + params[2]);
				Log.d(TAG,"REQ_LOGIN BillingCallback:args[3]," + params[3]);
				// After logging, nulls in indexes 0 to 3 become empty strings, so the
				// concatenations and native calls below never receive null from them.
				params[0] = (params[0] == null ? "":params[0]);
				params[1] = (params[1] == null ? "":params[1]);
				params[2] = (params[2] == null ? "":params[2]);
				params[3] = (params[3] == null ? "":params[3]);
				
				String type = params[0];
				String msg = "#";
				// The isRegistration flag makes the registration event fire once. It is read here
				// and set to true at the end of this method.
				SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Context.MODE_PRIVATE);
				boolean isRegistration = sp.getBoolean("isRegistration", false);
				if ("type.common".equals(type) || "type.random".equals(type)) {
					// Common and random logins pass params[1] and params[2] with code 2, which
					// equals SNAIL_LOGIN_STATUS_SUCCESS.
					SnailJonitOperationJni.OnLogin(2, params[1], params[2]);
					if (!isRegistration) {
						// mAccount is set only before the first registration is recorded. It is
						// later reused as the prefix of the af_login value in REQ_SUBMITLOGINROLEINFO.
						mAccount = "snail|"+params[1];
					}
				} else if ("type.facebook".equals(type)) {
					// Facebook未返回uid时生成一个随机的
					if (TextUtils.isEmpty(params[2])){
						UUID uuid = UUID.randomUUID(); 
						// The generated uid is a fixed prefix plus a UUID with its four dashes
						// removed (32 hex characters), so it differs on each such login.
						params[2] = "FUCKFBNONEUID" + uuid.toString().replaceAll("-", "");	
					}
					
					// The extra string packs the token and the uid after a source tag. For
					// example, token t and uid u give #facebook_gmidt,u.
					msg = "#facebook_gmid" + params[3] + "," + params[2];
					SnailJonitOperationJni.OnLoginEx(2, params[2], params[3], msg, "FaceBook");
					if (!isRegistration) {
						mAccount = "FaceBook|"+params[1];
						Bundle param = new Bundle();
						param.putString("name", "FaceBook|"+params[1]);
						// Facebook is the only type that also logs a registration event to the
						// Facebook app-event logger.
						mLogger.logEvent("registration_android",param);
					}
				} else if ("type.google".equals(type)) {
					// Google's extra string adds two fixed fields after the uid, so token t and
					// uid u give #google_gmidt,u,1,v3.
					msg = "#google_gmid" + params[3] + "," + params[2] + ",1,v3";
					SnailJonitOperationJni.OnLoginEx(2, params[2], params[3], msg, "google");
					if (!isRegistration) {
						mAccount = "Google|"+params[1];
					}
				} else if ("type.twitter".equals(type)) {
					// Twitter is the only type that uses a fifth parameter, params[4], which is
					// appended after a dollar sign.
					msg = "#twitter_gmid" + params[3] + "," + params[2] + "$" + params[4];
					SnailJonitOperationJni.OnLoginEx(2, params[2], params[3],
							msg, "twitter");
					if (!isRegistration) {
						mAccount = "Twitter|"+params[1];
					}
				}
				// 首次登录时上报注册事件
				if (!isRegistration) {
					Map<String, Object> eventValue = new HashMap<String, Object>();
					// If the type matched none of the four branches, mAccount keeps whatever it
					// already held when this event is sent.
					eventValue.put("af_registration_method", mAccount);
					AppsFlyerLib.getInstance()
							.trackEvent(
									mActivity
											.getApplicationContext(),
									"af_complete_registration",
									eventValue);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isRegistration", true);
					// commit writes synchronously on the handler thread, so the flag is stored
					// before the next message is processed.
					editor.commit();
				}
			}
		}
	};

     /**
      * Pending tweet content: written by REQ_SHARETWITTER and read later by the login callback
      * installed in REQ_INIT.
      */
     String twitterTitle = "";
     String twitterShopLink = "";
     String twitterPicLink = "";

     /**
      * Fields of the last Facebook share request, overwritten on each REQ_SHAREFACEBOOK.
      */
     String title = "";
     String littletitle = "";
     String description = "";
     String url1 = "";
     String url2 = "";
     String extn = "";
     
     // KEY:商品ID  VALUE:价格
     private  Map<String,String> productPrice = new HashMap<String, String>();
     
     /**
      * Facebook app-event logger built once from the application context, used for registration,
      * login and level events.
      */
     private AppEventsLogger mLogger;
	public SnailJointOperationHandler(Activity activity, Looper looper, CallbackManager callbackManager, TwitterUtil twitterUtil) {	
		// The looper decides the thread that handleMessage runs on, so every service call and
		// startActivity below happens on it.
		super(looper);
		mActivity = activity;
		mCallbackManager  = callbackManager;
		mTwitterUtil = twitterUtil;
			
	    mLogger = AppEventsLogger.newLogger(activity.getApplicationContext());     
		
	}
	
	//初始化商品金额
	private void initProductPrice(){
		// These string prices are sent as af_revenue on purchase, so the keys must match the
		// productId of REQ_PAYPRODUCT exactly.
		productPrice.put("com.snailgamejp.chime.120","0.99");
		productPrice.put("com.snailgamejp.chime.600","4.99");
		productPrice.put("com.snailgamejp.chime.1200","9.99");
		productPrice.put("com.snailgamejp.chime.2600","21.99");
		productPrice.put("com.snailgamejp.chime.5000","40.99");
		productPrice.put("com.snailgamejp.chime.9800","79.99");
		productPrice.put("com.snailgamejp.chime.960","7.99");
	}
	
	
	@Override
	public void handleMessage(Message msg) {	
		
		super.handleMessage(msg);
		
		// Each branch reads its arguments from this bundle by fixed keys. A missing int key reads
		// as 0 and a missing string key reads as null.
		Bundle   bundle  = msg.getData();
		
		Log.d(TAG, "bundle:"+bundle);
		
		int what = msg.what;
		// REQ_APPSETTING must come before payment setup. Only debugMode 1 switches DataCache to
		// sandbox, and other values leave it as it was.
		if (what == SnailJointOperationSDK.REQ_APPSETTING) {	//OnCreateActivity
			
			
			int orientation = bundle.getInt("orientation");
			int debugMode = bundle.getInt("debugMode");
			
			mOrientation = orientation;
			mDebugMode = debugMode;
			
			if(mDebugMode == 1){
				DataCache.getInstance().isSandbox = true;
			}
		}
		else if(what == SnailJointOperationSDK.REQ_INIT) {	//OnCreate
			
			// The service is configured here, so REQ_INIT must come before REQ_LOGIN and payment
			// requests.
			BillingService.setGameId(sm_strGameID);
			BillingService.setLanguage(BillingLanguage.JAPANESE);
			BillingService.setVersion(BillingVersion.GOOGLE_JAPAN);
			// 在该处添加游戏要在OnCreate中处理的函数调用。
			mLoginCallback.addAction("action.login", mLoginResult);


			// Native init is always reported with 0, which equals SNAIL_PLATFORM_INIT_SUCCESS. No
			// failure code is sent from here.
			SnailJonitOperationJni.OnInit(0);
			initProductPrice();
			
			// Share outcomes map to native codes 0 for cancel, 2 for error and 1 for success.
			// These match SNAIL_SHARE_CANCLE, SNAIL_SHARE_FAIL and SNAIL_SHARE_SUCCESS.
			SnailFBShare.initFB(mActivity,mCallbackManager,new FacebookCallback<Sharer.Result>() {

				@Override
				public void onCancel() {
					Log.d(TAG,"SnailFBShare onCancel");
					SnailJonitOperationJni.OnShareFacebook(0);
				}

				@Override
				public void onError(FacebookException error) {
					Log.d(TAG,"SnailFBShare onError");
					SnailJonitOperationJni.OnShareFacebook(2);
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(TAG,"SnailFBShare onSuccess");
					SnailJonitOperationJni.OnShareFacebook(1);
				}
				
			});

			
			// When a share request (REQ_SHARETWITTER) finds Twitter logged out, it runs authAndLogin.
			// After login this callback posts the stored twitterTitle, ShopLink and PicLink
			// fields, so those must be set before the auth starts.
			mTwitterUtil.setLoginAuthTwitterCallback(new TwitterUtil.LoginAuthTwitterCallback() {
				
				@Override
				public void LoginOnPostExecute(String s) {
					Log.d(TAG,"LoginOnPostExecute");
					// The fields are read when the callback runs, so a second REQ_SHARETWITTER
					// before login finishes changes what gets posted.
					mTwitterUtil.linkImageDialog(twitterTitle, twitterShopLink,twitterPicLink, new TwitterUtil.ShareTwitterCallback() {						
						@Override
						public void twitterSuccess(Boolean result, Status status) {
							Log.d(TAG,"twitterSuccess");
							SnailJonitOperationJni.OnShareTwitter(1);
						}
						
						@Override
						public void twitterFailed(String error) {
							Log.d(TAG,"twitterFailed:"+error);							
							SnailJonitOperationJni.OnShareTwitter(0);
						}
					});
				}
				
				@Override
				public void AuthOnPostExecuteFailed() {
					// A failed auth only logs, and the game gets no OnShareTwitter call for it.
					Log.d(TAG,"AuthOnPostExecuteFailed");
				}
				
			});
		}
		else if(what == SnailJointOperationSDK.REQ_LOGIN) {	//callLogin
			
			// The result arrives later through mLoginResult, which is registered on
			// mLoginCallback.
			BillingService.login(mActivity,null,mLoginCallback);
		}
		else if(what == SnailJointOperationSDK.REQ_ENTERUSERCENTER) {	// callshowUserCenter			
			
			// A new callback is built on each request, so each opening of the user center has its
			// own bind-email listener.
			BillingCallback userCenterCallback = new BillingCallback();
			// 绑定邮箱成功后通知游戏。

				BillingCallbackResult resCallBack = new BillingCallbackResult() {
					
					@Override
					public void onResult(int resultCode, String resultMessage, String[] params) {
						if (resultCode == 1 && "action.bind.email".equals(resultMessage)) {
							SnailJonitOperationJni.onBindEmail();
						}
					}
				};
				
				userCenterCallback.addAction("action.bind.email",resCallBack);
			
			
			
			
			BillingService.userCenterButton(mActivity, null, userCenterCallback);
		}
		else if(what == SnailJointOperationSDK.REQ_LOGOUT){
			
			// Logout only removes the floating view; no native call reports it.
			BillingService.userCenterFloatViewDestory(mActivity);
			
		}
		else if(what == SnailJointOperationSDK.REQ_PAYPRODUCT) {	// callpayMent
			//serial：订单号
			//price：价格
			//productId：商品ID  
			//productName： 商品名称
			//desc：商品描述 
			//strBackURL：回显URL
			String userId = bundle.getString("userId");
			// Only serial goes to paymentAbroad. productId is final so the purchase callback can
			// look up its price.
			String serial = bundle.getString("serial");
			final String productId = bundle.getString("productId");
			String productName = bundle.getString("productName");
			String price = bundle.getString("price");
			String desc = bundle.getString("desc");
			String strBackURL = bundle.getString("strBackURL");
			
			BillingCallback payCallback = new BillingCallback();
			payCallback.addAction("action.payment", new BillingCallbackResult() {
				
				@Override
				public void onResult(int resultCode, String resultMessage, String[] params) {
					if (resultCode == 1 && "action.payment".equals(resultMessage)) {
						Log.w(TAG, "payClllback");
						// Revenue comes from the fixed price map, not from the bundle price. For
						// example, com.snailgamejp.chime.1200 reports 9.99, and an id missing from
						// the map puts null.
						String usdPrice = productPrice.get(productId);
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_param_1",productId);
						eventValue.put("af_revenue",usdPrice);
						AppsFlyerLib.getInstance()
								.trackEvent(
										mActivity
												.getApplicationContext(),
										"af_purchase",
										eventValue);
					}
				}
			});	
			
			BillingService.paymentAbroad(mActivity,serial,payCallback);
		}
		else if(what == SnailJointOperationSDK.REQ_CREATEORDERNO){
			
			// strGameID is only logged here; the partner id logged beside it is the class
			// constant.
			String strGameID    = bundle.getString("strGameID");
			String strServrID   = bundle.getString("strServrID");
			String strAccountID = bundle.getString("strAccountID");
			String strProductId = bundle.getString("strProductId");
			Log.w(TAG, "strGameID=" + strGameID + " strServrID=" + strServrID + " strPartnerID=" + sm_strPartnerID + " strAccountID=" + strAccountID + " strProductId=" + strProductId);

			
			BillingCallback orderNoCallback = new BillingCallback();
			orderNoCallback.addAction("action.create.order", new BillingCallbackResult() {
				
				@Override
				public void onResult(int resultCode, String resultMessage, String[] params) {
					if (resultCode == 1 && "action.create.order".equals(resultMessage)) {
						
						Log.w(TAG, "createOrderNoRes and res=" + params[0]);
						// params[0] is passed as the new order number. The game gets no call when
						// the result code is not 1.
						SnailJonitOperationJni.OnCreateOrderNoRes(params[0]);
					}
				}
			});	
			
			// The server and account ids are cached now, before the asynchronous order result
			// arrives.
			mServerId = strServrID;
			mAccountId = strAccountID;
			
			BillingService.createOrderAbroad(mActivity,String.valueOf(100),strProductId,null, null, null, null, null,orderNoCallback);
		}
		else if(what == SnailJointOperationSDK.REQ_ROLELEVELUP){
			Log.d(TAG, "REQ_ROLELEVELUP");
			
			int nRoleLevel = bundle.getInt("nRoleLevel");
			SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Context.MODE_PRIVATE);			
			boolean isCollect = sp.getBoolean("TutorialCompletion", false);
			// Tutorial completion is reported once, the first time a level of 6 or more is seen.
			// For example, a jump from level 4 to level 8 still triggers it at 8.
			if (!isCollect && nRoleLevel >= 6) {
				AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_tutorial_completion", null);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("TutorialCompletion", true);
				editor.commit();
			}
			
			// Milestones match exact levels, so gaining two levels at once past 10 sends no
			// level10 event. AppsFlyer and the Facebook logger receive different subsets of
			// levels.
			if(nRoleLevel == 10){
				Map<String,Object> eventValues= new HashMap<String,Object>(2);
				eventValues.put("level", 10);
				AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"level10",eventValues);
			}else if(nRoleLevel == 15){
				mLogger.logEvent("level15");
				Map<String,Object> eventValues= new HashMap<String,Object>(2);
				eventValues.put("level", 15);
				AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"level15",eventValues);
			}else if(nRoleLevel == 17){
				mLogger.logEvent("level17");
			}else if(nRoleLevel == 20){
				mLogger.logEvent("level20");
			} else if(nRoleLevel == 21){
				mLogger.logEvent("level21");
				Map<String,Object> eventValues= new HashMap<String,Object>(2);
				eventValues.put("level", 21);
				AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"level21",eventValues);
		    }else if(nRoleLevel == 30){
				mLogger.logEvent("level30");
			}else if(nRoleLevel == 40){
				mLogger.logEvent("level40");
			}
			
		}
		else if(what == SnailJointOperationSDK.REQ_SUBMITLOGINROLEINFO){
			//已经登陆，通知服务器
			BillingService.loginSuccess(mActivity);

			
			Log.d(TAG, "REQ_SUBMITLOGINROLEINFO");
		    final String strServrID   = bundle.getString("strServrID");
		    final String strRoleName  = bundle.getString("strRoleName");
		    final String strAccountID = bundle.getString("strAccountID");
		    final int nVipLevel          = bundle.getInt("nVipLevel");
		    String accountId  = bundle.getString("strAccountID");
		    // Any VIP level above 0 sends the vip event on every submission, unlike af_login,
		    // which is guarded by a flag.
		    if (nVipLevel > 0) {
		    	Map<String,Object> eventValues= new HashMap<String,Object>(2);
				eventValues.put("vip", true);
				AppsFlyerLib.getInstance().trackEvent(mActivity, "vip", eventValues);
			}
		    
		    mServerId = strServrID;
			BillingService.setServerId(strServrID);
			BillingService.setAccountId(mActivity,strAccountID);
			
			
			//Facebook log
			Bundle parameters = new Bundle();
			parameters.putString("strAccountID",accountId);
			parameters.putString("strRoleName",strRoleName);
			mLogger.logEvent("login",parameters);
			SharedPreferences sp = mActivity.getSharedPreferences("AFCollect", Context.MODE_PRIVATE);			
			boolean isLoginColect = sp.getBoolean("isLogin", false);
			if (!isLoginColect) {
				Log.d(TAG, "REQ_SUBMITLOGINROLEINFO isLogin");
				// The af_login value joins mAccount and the role name. For example, Google|abc and
				// role hero give Google|abc|hero, and an empty mAccount gives a value starting
				// with a bar.
				accountId = mAccount+"|"+strRoleName;
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_param_1", accountId);
				AppsFlyerLib.getInstance().trackEvent(
						mActivity.getApplicationContext(), "af_login", eventValue);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isLogin", true);
				editor.commit();
			}
			
			// Same bind-email forwarding as REQ_ENTERUSERCENTER, built anew for the floating view.
			BillingCallback floatCallback = new BillingCallback();
			// 绑定邮箱成功后通知游戏。

			BillingCallbackResult resCallBack = new BillingCallbackResult() {

			@Override
			public void onResult(int resultCode, String resultMessage, String[] params) {
				if (resultCode == 1 && "action.bind.email".equals(resultMessage)) {
				SnailJonitOperationJni.onBindEmail();
				}
			}
		    };
		
		    floatCallback.addAction("action.bind.email", resCallBack);
			Bundle extra = new Bundle();
			extra.putIntArray(
					"extra.key.is.float.button.visible",
					new int[] { 1,
							1,
							1,
							0,
							0 });
			extra.putIntArray("extra.key.is.float.url.in.browser", new int[]{
					1,
					1,
					1,
					1,
					1 });
			BillingService.userCenterFloatViewShow(mActivity, extra, floatCallback);
		
		}
		
		else if(what == SnailJointOperationSDK.REQ_GAMELOGINRES){
			// A missing nLogRes reads as 0 and counts as success. Values other than 0 and 1 do
			// nothing.
			int flag = bundle.getInt("nLogRes");
			if(flag == 0){
				//游戏登录成功
				BillingService.loginSuccess(mActivity);
				Log.d(TAG, "REQ_GAMELOGINRES SUCCESS");
				
			}else if(flag == 1){
				//游戏登陆失败
				Log.d(TAG, "REQ_GAMELOGINRES FAIL");
				BillingService.loginFail(mActivity);
			}
			
		}
		else if(what == SnailJointOperationSDK.REQ_SWITCHACCOUNT){
			// Switching reuses mLoginCallback, so a successful switch goes through the same login
			// handling and registration check.
			BillingService.loginChange(mActivity, null, mLoginCallback);
		}
		else if(what == SnailJointOperationSDK.REQ_VERCHECK) {
			String strUrl  = bundle.getString("strUrl");
			VersionUtil.checkUpdate(mActivity, strUrl);
		}
		else if(what == SnailJointOperationSDK.REQ_LOGINOFFICIAL){
			
			// Same call as REQ_LOGIN, so the result also goes through mLoginResult.
			BillingService.login(mActivity,null,mLoginCallback);
		}
		/*------------------------------FB分享------------------------------*/
		else if(what == SnailJointOperationSDK.REQ_SHAREFACEBOOK){
			
			Log.d(TAG, "REQ_SHAREFACEBOOK");
			
			title = bundle.getString("strTitle");
			
			littletitle = bundle.getString("strLitleTitle");
			
			description = bundle.getString("strDescription");
			 
			url1 = bundle.getString("strUrl1");
			
			url2 = bundle.getString("strUrl2");
			
			extn = bundle.getString("strExtn");
			// url2 is passed before url1 in this call.
			SnailFBShare.shareText(title,littletitle,url2,url1);
		}
		/*------------------------------------------------------------------*/
		else if(what == SnailJointOperationSDK.REQ_OPENURL){  //打开URL
			
			Log.d(TAG, "REQ_OPENURL");
			String strUrl = bundle.getString("strUrl");
			Intent intent= new Intent(Intent.ACTION_VIEW);
			// Opens the URL in whichever app handles ACTION_VIEW for it.
			intent.setData(Uri.parse(strUrl));
			mActivity.startActivity(intent);
		}
		else if(what == SnailJointOperationSDK.REQ_SHOWWEBVIEW){  
			Log.d(TAG, "REQ_SHOWWEBVIEW");
			
			String strURL = bundle.getString("strURL");
			
			// Null or empty URLs are ignored, and the game gets no result for them.
			if(strURL != null && !"".equals(strURL)) {
				
				Intent intent = new Intent(mActivity, NoticeWebViewActivity.class);
				
				intent.putExtra("url", strURL);
				
				mActivity.startActivity(intent);
			}
		}
		else if(what == SnailJointOperationSDK.REQ_SETLANGUAGE){
			Log.d(TAG, "REQ_SETLANGUAGE");
			// The native language notice is sent first, and the game restarts only when nReStart
			// is 1.
			final int nReStart = bundle.getInt("nReStart");
			SelectLanguageUtil.showSelectLanguageDialogWithCancel(mActivity, "select_language.json", new SelectResultCallback() {

				@Override
				public void dealSelectLanguage(String gameValue) {
					SnailJonitOperationJni.onSystemSetLanguage();
					if(nReStart == 1){
						SnailJointOperationSDK.restartGame();
					}
				}
			});
		}
		else if(what == SnailJointOperationSDK.REQ_UNLOCKACHIEVMENT){
			Log.d(TAG, "REQ_UNLOCKACHIEVMENT");
			String achievmentID = bundle.getString("achievmentID");
			PlayGame.Achievements.unlock(achievmentID);
		}
		else if(what == SnailJointOperationSDK.REQ_SHOWACHIEVMENT){
			Log.d(TAG, "REQ_SHOWWEBREQ_SHOWACHIEVMENTVIEW");
			PlayGame.Achievements.showAllAchievements(mActivity);
		}
		else if(what == SnailJointOperationSDK.REQ_REQUESTFBFRIENDSINVITE){
			Log.d(TAG, "REQ_REQUESTFBFRIENDSINVITE");
			
			String appLinkUrl = bundle.getString("appLinkUrl");
			String previewImageUrl = bundle.getString("previewImageUrl");
			

			// Success sends 1, while cancel and error both send -1.
			SnailFBShare.facebookInvite(mActivity,appLinkUrl,previewImageUrl,mCallbackManager,new FacebookCallback<AppInviteDialog.Result>() {

				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Log.d(TAG,"facebookInvlte onSuccess");
					
					SnailJonitOperationJni.onRequsetFBFriendInvite(1);
				}

				@Override
				public void onCancel() {
					Log.d(TAG,"facebookInvlte onCancel");
					SnailJonitOperationJni.onRequsetFBFriendInvite(-1);
				}

				@Override
				public void onError(FacebookException error) {
					Log.d(TAG,"facebookInvlte onError");
					SnailJonitOperationJni.onRequsetFBFriendInvite(-1);
				}
				
				
				
				});

		}
		
		/*------------------------------Twitter分享------------------------------*/
        else if(what == SnailJointOperationSDK.REQ_SHARETWITTER){ 
			
			Log.d(TAG, "REQ_SHARETWITTER");
			
			twitterTitle = bundle.getString("strTitle");
			twitterShopLink = bundle.getString("strShopLink");
			twitterPicLink = bundle.getString("strPicLink");
			// If logged out, the share is not posted now. The auth callback set up in REQ_INIT
			// posts it after login.
			if(mTwitterUtil.isLogged()){
				Log.d(TAG, "twitter isLogged");
				mTwitterUtil.linkImageDialog(twitterTitle, twitterShopLink,twitterPicLink, new TwitterUtil.ShareTwitterCallback() {						
					@Override
					public void twitterSuccess(Boolean result, Status status) {
						Log.d(TAG,"twitterSuccess");
						SnailJonitOperationJni.OnShareTwitter(1);
					}
					
					@Override
					public void twitterFailed(String error) {
						Log.d(TAG,"twitterFailed:"+error);							
						SnailJonitOperationJni.OnShareTwitter(0);
					}
				});
			}else{
				mTwitterUtil.authAndLogin();
			}
		}
		/*------------------------------------------------------------------*/
		else{
			// Codes matched by no branch above are passed on to the SDK's default handler.
			SnailJointOperationSDK.defaultHandleMessage(msg);
		}
	}
}
