/*
 * Runs the account, login, binding and payment flows behind BillingActivity. Each public method
 * opens a page through BillingActivity.startPage, starts a third-party login singleton, or sends
 * an HttpSession through HttpApp and handles the reply in an OnHttpResultListener. Results go back
 * to the host as BillingCallback calls with a result code (1 or 0), an action string and a string
 * array. State is shared through the DataCache singleton: the callback in importParams, the
 * payment platform id, host, locale and server settings, and blackDialogAccount. AccountManager
 * supplies the current account. Several flows depend on call order: DataCache.importParams must
 * hold the right callback before a reply or login result arrives, and paymentAbroad reads a
 * platform id that must already be stored.
 */
package com.cyrorel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.login.LoginAmazon;
import com.cyrorel.login.LoginFacebook;
import com.cyrorel.login.LoginGoogle;
import com.cyrorel.login.LoginKakao;
import com.cyrorel.login.LoginVK;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.BindEmailPage;
import com.cyrorel.page.abroad.ModifyPwdPage;
import com.cyrorel.page.abroad.WebViewPage;
import com.cyrorel.page.payment.GashPage;
import com.cyrorel.page.payment.GoodGamePage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.JCardPage;
import com.cyrorel.page.payment.MolEasy2PayPage;
import com.cyrorel.page.payment.MolWalletPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.OneStorePage;
import com.cyrorel.page.payment.PaymentOrderPage;
import com.cyrorel.page.payment.PepayPage;
import com.cyrorel.page.payment.TwMobilePage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.abroad.BindGoogleSessionIdAbroad;
import com.cyrorel.session.abroad.BindVKSessionAbroad;
import com.cyrorel.session.abroad.CheckAccountBindSessionAbroad;
import com.cyrorel.session.abroad.RegisterFromSessionAbroad;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.payment.CreateCardOrderSession;
import com.cyrorel.session.payment.GashOrderSession;
import com.cyrorel.session.payment.GooglePlayOrderSession;
import com.cyrorel.session.payment.MolOrderPinSession;
import com.cyrorel.session.payment.MolOrderSession;
import com.cyrorel.session.payment.SnailCoinOrderSession;
import com.cyrorel.session.payment.SnailWebOrderSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.session.response.CheckBindThirdResponseAbroad;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.Res;
import com.cyrorel.utils.LogUtil;

import org.json.JSONArray;

import java.util.Locale;

public class BillingLogic
{
	private static final String TAG = "@CyroRel." + BillingLogic.class.getSimpleName();
	
	/**
	 * Used for every HttpApp, toast and login init in this class; the float view is built on the
	 * engine's activity instead.
	 */
	private Context context;
	/**
	 * Static, so one floating view is shared by all BillingLogic instances; showFloatView creates
	 * it on first use and only destroyFloatView releases it.
	 */
	private static FloatView floatView;
	/**
	 * Holds the float-hide flag read by showFloatView and the JSON list of aids that sendAd reads
	 * and extends.
	 */
	private BillingConfiguration configuration;
	
    public BillingLogic(Context context)
    {
        this.context = context;
        this.configuration = new BillingConfiguration(context);
    }
	
	private Context getContext()
	{
		return context;
	}
	
	/**
	 * For a facebook, google, amazon or vk account, sends a RegisterFromSessionAbroad request
	 * unless the aid is already in the JSON list kept in configuration, so each aid is reported
	 * until the server accepts it once. Example: stored list ["A"] and current aid "B" leave need
	 * true, the request goes out, and a code-1 reply stores ["A","B"]; a later call with aid "B"
	 * finds it in the loop and sends nothing.
	 */
	public void sendAd()
	{
		//只有外联帐号才发送广告
		final Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null && (currentAccount.getType().equals("type.facebook") || 
				currentAccount.getType().equals("type.google") || 
				currentAccount.getType().equals("type.amazon") || 
				currentAccount.getType().equals("type.vk")))
		{	
			boolean need = true;

			JSONArray jsonArray = new JSONArray();
			try
			{
				jsonArray = new JSONArray(configuration.getSendAd());
				for (int i = 0; i < jsonArray.length(); i++)
				{
					if (currentAccount.getAid().equals((String) jsonArray.get(i)))
					{
						need = false;
						break;
					}
				}
			}
			catch (Exception e)
			{
				// A missing or unreadable stored list falls back to sending; if the parse itself
				// threw, jsonArray is still the empty array made above, so a success stores a list
				// holding only this aid.
				need = true;
			}
			
			if (need)
			{
				// Final copy so the listener appends to the same array that was checked.
				final JSONArray json = jsonArray;
				
				//提前获取google广告id
				GoogleAdId.OnCompleteListener listener = new GoogleAdId.OnCompleteListener()
				{
					@Override
					public void onComplete()
					{
						HttpApp httpApp = new HttpApp(getContext());
						httpApp.setDialogUseful(false);
						httpApp.setShowErrorToast(false);
						httpApp.setOnHttpResultListener(new OnHttpResultListener()
						{
							@Override
							public void onHttpResult(HttpResult httpResult)
							{
								if (httpResult.isSuccess())
								{
									HttpSession httpSession = httpResult.getHttpSession();
									String responseString = (String) httpSession.getResponseData();
									BaseJsonResponse response = new BaseJsonResponse(responseString);
									// Only a code-1 reply records the aid; any other code or a
									// failed request leaves the list as it was, so the next sendAd
									// call tries again.
									if (response.getCode() == 1)
									{
										json.put(currentAccount.getAid());
										configuration.setSendAd(json.toString());
									}
								}
							}
						});
						
						HttpSession httpSession = new RegisterFromSessionAbroad();
						httpApp.request(httpSession);
					}
				};
				
				// The request is sent from onComplete, so nothing goes out until GoogleAdId calls
				// the listener; the object itself is not kept.
				new GoogleAdId(getContext(), listener);
			}
		}
	}

	/**
	 * Follows the float-hide flag: when it is set, an existing view is only hidden, not destroyed;
	 * otherwise the shared view is created if needed and made visible.
	 */
	public void showFloatView()
	{
		boolean isHide = configuration.getFloatHide();
		
		if(isHide)
		{
			//隐藏	
			if (floatView != null)
			{
				floatView.setVisibility(View.GONE);
			}
		}
		else
		{
			//显示
			if(floatView == null)
			{
				// Built on MyEngine's current activity rather than this.context, and reused by
				// later calls until destroyFloatView clears it.
				floatView = new FloatView(MyEngine.getEngine().getActivity());
				floatView.setFloatData(new FloatData());
			}
			
			floatView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides without releasing, so showFloatView can show the same view again.
	 */
	public void dismissFloatView()
	{
		if (floatView != null)
		{
			floatView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The static field is cleared after destroy so the next showFloatView builds a fresh view.
	 */
	public void destroyFloatView()
	{
		if (floatView != null)
		{
			floatView.destroy();
			floatView = null;
		}
	}
	
	/**
	 * Picks the order session for platformId and sends it. On a code-1 reply it passes the order
	 * number to the callback in DataCache.importParams as action "action.create.order" with args
	 * {orderNo}, so that callback must be set by then. Ids 101–104, 203–206 and 209–211 all use
	 * CreateCardOrderSession with the id itself, e.g. 205 gives CreateCardOrderSession(205). Ids
	 * 200 and 202 share MolOrderSession, and 207 and 208 differ only in GashOrderSession's
	 * argument.
	 */
	public void createOrderAbroad(int platformId)
	{
		HttpApp httpApp = new HttpApp(getContext());
		HttpSession httpSession = null; 
		
		if(platformId == 100)
		{
			httpSession = new GooglePlayOrderSession();
		}
		else if(platformId == 101)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}
		else if(platformId == 102)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}	
		else if(platformId == 103)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}	
		else if(platformId == 104)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}	
		else if(platformId == 200)
		{
			httpSession = new MolOrderSession();
		}
		else if(platformId == 201)
		{
			httpSession = new MolOrderPinSession();
		}
		else if(platformId == 202)
		{
			httpSession = new MolOrderSession();
		}
		else if(platformId == 203)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}
		else if(platformId == 204)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}
		else if(platformId == 205)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}	
		else if(platformId == 206)
		{
			httpSession = new CreateCardOrderSession(platformId);
		}	
		else if(platformId == 207)
		{
			httpSession = new GashOrderSession();
		}		
		else if(platformId == 208)
		{
			httpSession = new GashOrderSession(1);
		}	
		else if(platformId == 209)
		{
			httpSession = new CreateCardOrderSession(platformId);	
		}
		else if(platformId == 210)
		{
			httpSession = new CreateCardOrderSession(platformId);	
		}		
		else if(platformId == 211)
		{
			httpSession = new CreateCardOrderSession(platformId);	
		}
		else if(platformId == 300)
		{
			httpSession = new SnailCoinOrderSession();
		}
		else if(platformId == 301)
		{
			httpSession = new SnailWebOrderSession();
		}
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener()
		{
			@Override
			public void onHttpResult(HttpResult httpResult)
			{
				if(httpResult.isSuccess())
				{
					HttpSession httpSession = httpResult.getHttpSession();
					
					String responseString = (String) httpSession.getResponseData();
					CreateOrderResponseAbroad response = new CreateOrderResponseAbroad(responseString);
					
					// Only code 1 reaches the callback; another code shows the server message, and
					// a failed request does nothing here, so the host hears only of success.
					if (response.getCode() == 1)
					{
						String orderNo = response.getOrderNo();
						String action = "action.create.order";
						String[] args = new String[]
						{orderNo};
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
					}
					else
					{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// An id that matches no branch leaves httpSession null, so nothing is sent and the
		// listener never runs.
		if(httpSession != null)
		{
			httpApp.request(httpSession);
		}
	}
	
	/**
	 * Opens the payment page for the platform id stored in DataCache.paymentParams, not a
	 * parameter, so it must be set first. Ids 102, 201 and 205 open nothing. Ids 204 and 206 share
	 * MyCardPage, 207 and 208 share GashPage, and 100 and 400 both open GooglePlayPage.
	 */
	public void paymentAbroad()
	{
		int platformId = DataCache.getInstance().paymentParams.platformId;
		if(platformId == 100)
		{
			BillingActivity.startPage(GooglePlayPage.class);
		}
		else if(platformId == 101)
		{
			BillingActivity.startPage(AmazonIapPage.class);
		}
		else if(platformId == 102)
		{
		}
		else if(platformId == 103)
		{
			BillingActivity.startPage(NaverStorePage.class);
		}
		else if(platformId == 104)
		{
			BillingActivity.startPage(OneStorePage.class);
		}
		else if(platformId == 200)
		{
			BillingActivity.startPage(MolWalletPage.class);
		}
		else if(platformId == 201)
		{
		}	
		else if(platformId == 202)
		{
			BillingActivity.startPage(MolEasy2PayPage.class);
		}	
		else if(platformId == 203)
		{
			BillingActivity.startPage(GoodGamePage.class);
		}	
		else if(platformId == 204)
		{
			BillingActivity.startPage(MyCardPage.class);
		}
		else if(platformId == 205)
		{
		}
		else if(platformId == 206)
		{
			BillingActivity.startPage(MyCardPage.class);
		}	
		else if(platformId == 207)
		{
			BillingActivity.startPage(GashPage.class);
		}		
		else if(platformId == 208)
		{
			BillingActivity.startPage(GashPage.class);
		}		
		else if(platformId == 209)
		{
			BillingActivity.startPage(TwMobilePage.class);
		}
		else if(platformId == 210)
		{
			BillingActivity.startPage(PepayPage.class);
		}		
		else if(platformId == 211)
		{
			BillingActivity.startPage(JCardPage.class);
		}		
		else if(platformId == 300)
		{
			BillingActivity.startPage(PaymentOrderPage.class);
		}	
		else if(platformId == 301)
		{
			// Id 301 opens a web page: the cashier host from DataCache plus the query from
			// getSnailPayHtmlEndString, which needs a current account and a non-null
			// DataCache.importParams.
			String url = DataCache.getInstance().hostParams.hostCashierAbroadWeb + getSnailPayHtmlEndString();
			LogUtil.d("@CyroRel.", "web_pay" + url);
			
			Bundle bundle = new Bundle();
			bundle.putString("title", Res.getString("web_pay_title"));
			bundle.putString("url", url);
			
			BillingActivity.startPage(WebViewPage.class, bundle);
		}	
		else if (platformId == 400) {
			BillingActivity.startPage(GooglePlayPage.class);
		}
	}

	/**
	 * Replaces DataCache.importParams with a new ImportParams holding only this callback, so
	 * earlier values such as order go back to their defaults. It then asks LoginKakao to unlink.
	 * For any other account type, or no current account, nothing more happens and the callback is
	 * not called here.
	 */
	public void unlink(BillingCallback callback)
	{
		ImportParams importParams = new ImportParams();
		importParams.billingCallback = callback;
		DataCache.getInstance().importParams = importParams;
		
		//取消关联
		Account currentAccount = AccountManager.getCurrentAccount();
		if(currentAccount != null)
		{
			if(currentAccount.getType().equals("type.kakao"))
			{
				LoginKakao.getInstance().unlink();
			}
		}
	}
	
	/**
	 * Same setup as unlink, but calls LoginKakao's logout; the callback is stored before that
	 * call, as in unlink.
	 */
	public void logout(BillingCallback callback)
	{
		ImportParams importParams = new ImportParams();
		importParams.billingCallback = callback;
		DataCache.getInstance().importParams = importParams;
		
		Account currentAccount = AccountManager.getCurrentAccount();
		if(currentAccount != null)
		{
			if(currentAccount.getType().equals("type.kakao"))
			{
				LoginKakao.getInstance().logout();
			}
		}
	}

	/**
	 * The session last built by requestUserInfo's provider; the reply handler acts only on a
	 * result whose session equals this one.
	 */
	private HttpSession userInfoSession;
	
	/**
	 * Asks the server which third-party accounts are bound to the current account. On code 1 the
	 * callback gets "action.bind.third.check" with three strings in the order google, facebook,
	 * VK, each the getter's value turned into text. A failed request or a non-1 code gives code 0
	 * and null args, and a non-1 code also shows the server message.
	 */
	public void checkCurrentAccountBindThird(final BillingCallback callback)
	{
		HttpApp httpApp = new HttpApp(getContext());

		final HttpSession httpSession = new CheckAccountBindSessionAbroad();
		httpApp.setOnHttpResultListener(new OnHttpResultListener()
		{
			@Override
			public void onHttpResult(HttpResult httpResult)
			{
				String action = "action.bind.third.check";
				
				if (httpResult.isSuccess())
				{
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					CheckBindThirdResponseAbroad response = new CheckBindThirdResponseAbroad(responseString);
					
					if (response.getCode() == 1)
					{
						String args[] = 
						{ 
							response.getIsBindGoogle() + "",
							response.getIsBindFacebook() + "",
							response.getIsBindVK() + "" };
						callback.onCallback(1, action, args);
					}
					else
					{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						callback.onCallback(0, action, null);
					}
				}
				else
				{
					callback.onCallback(0, action, null);
				}
			}
		});
		
		httpApp.request(httpSession);
	}
	
	/**
	 * First step of binding a third-party account to the current account. It logs in again with
	 * the stored account and password to get a fresh session id, then hands off to
	 * snailAccountBindThird, so a current account is required. Each failure reports
	 * "action.bind.third" with code 0 and null args: a failed request, a non-1 code, an account
	 * type other than "type.common" or "type.random", or an empty session id.
	 */
	public void snailAccountBindThirdPre(final String thirdAccountType, final BillingCallback callback)
	{
		HttpApp httpApp = new HttpApp(getContext());

		final String account = AccountManager.getCurrentAccount().getAccount();
		final String pwd = AccountManager.getCurrentAccount().getPwd();
		
		final HttpSession loginSession = new BillingLoginSessionAbroad(account, pwd);
		httpApp.setOnHttpResultListener(new OnHttpResultListener()
		{
			@Override
			public void onHttpResult(HttpResult httpResult)
			{
				if (httpResult.isSuccess())
				{
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					
					if (response.getCode() == 1)
					{					
						// The nested checks let only "type.common" and "type.random" through; any
						// other type ends the bind here.
						String snailAccountType = AccountManager.getCurrentAccount().getType();
		            	if(!snailAccountType.equals("type.common"))
		            	{
		            		if(!snailAccountType.equals("type.random"))
		            		{
		            			Log.d(TAG, "非common或random账号，account_type:" + snailAccountType);
		            			
		            			Toast.makeText(getContext(), "账户类型错误", Toast.LENGTH_SHORT).show();
		            			
		            			String action = "action.bind.third";
		            			callback.onCallback(0, action, null);
		            			return;
		            		}
		            	}
		            	
		            	// The same reply is parsed again as BillingLoginResponse to read the
		            	// session id that the bind request needs.
		            	String sessionID = new BillingLoginResponse(responseString).getSessionId();
		            	String aid = AccountManager.getCurrentAccount().getAid();
		            	
		            	if(BillingStringUtil.isStringNull(sessionID))
		            	{
		            		Log.d(TAG, "aid:" + aid + "，sessionID is null"); 
		            		
		            		Toast.makeText(getContext(), "sessionID is null", Toast.LENGTH_SHORT).show();
		            		
		            		String action = "action.bind.third";
		            		callback.onCallback(0, action, null);
		            		return;
		            	}
		            	
		            	snailAccountBindThird(aid, thirdAccountType, sessionID, callback);
		            }
					else
					{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						
						String action = "action.bind.third";
            			callback.onCallback(0, action, null);
					}
				}
				else
				{
					String action = "action.bind.third";
    				callback.onCallback(0, action, null);
				}
			}
		});
		
		httpApp.request(loginSession);
	}
	
	/**
	 * Second step of the bind. It installs a temporary BillingCallback in DataCache.importParams
	 * and starts a temporary third-party login. When that login reports "action.login" with code
	 * 1, it sends the bind request for the matching type using aid, value[2], value[3] and
	 * sessionID, and reports the outcome to the caller's callback as "action.bind.third". Other
	 * codes, other actions, and types other than vk or google are ignored, so the caller's
	 * callback is not called for them.
	 */
	private void snailAccountBindThird(final String aid, final String thirdAccountType, final String sessionID, final BillingCallback callback)
	{
		BillingCallback billingCallback = new BillingCallback();
		billingCallback.addAction("action.login", new BillingCallbackResult()
		{
			@Override
			public void onResult(int resultCode, String action, String value[])
			{
				if("action.login".equals(action) && resultCode == 1)
				{		
					// value[0] is the logged-in type; the log labels value[1] as the account and
					// value[2] as the uid.
					String accountType = value[0];
					if(accountType.equals("type.vk"))
					{
						Log.e(TAG, "account_type_vk：" + accountType + "account：" + value[1] + "-uid：" + value[2]);
						
						// Both value[2] and value[3] go into the bind request, so if either is
						// null no request is sent and code 0 is reported.
						if(value[2] != null && value[3] != null)
			    		{
			    			HttpApp httpApp = new HttpApp(getContext());
			    			HttpSession httpSession = new BindVKSessionAbroad(aid, value[2], value[3], sessionID);
			    			
			    			httpApp.setOnHttpResultListener(new OnHttpResultListener()
			    			{
			    				@Override
			    				public void onHttpResult(HttpResult httpResult)
			    				{
			    					if (httpResult.isSuccess())
			    					{
			    						HttpSession httpSession = httpResult.getHttpSession();
			                			String responseString = (String) httpSession.getResponseData();
			               				BaseJsonResponse response = new BaseJsonResponse(responseString);
			               				
			               				// Only code 1 counts as bound; another code shows
			               				// getResponseMessage and reports 0, and a failed request
			               				// also reports 0.
			               				if (response.getCode() == 1)
			            	            {
			            	            	String action = "action.bind.third";
			            	            	callback.onCallback(1, action, null);
			            	            }
			               				else
			               				{
			               					Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
			               					
			               					String action = "action.bind.third";
				            	            callback.onCallback(0, action, null);
			               				}
			    					}
			            	        else
			            	        {
			            	        	String action = "action.bind.third";
			            	            callback.onCallback(0, action, null);
			            	        }
			    				}
			    			});
			    			
			    			httpApp.request(httpSession);
			    			httpApp.setShowErrorToast(true);
			    		}
						else
						{
							callback.onCallback(0, "action.bind.third", null);
						}
					}
					else if(accountType.equals("type.google"))
					{
						Log.e(TAG, "account_type_google：" + accountType + "account：" + value[1] + "-uid：" + value[2]);
						
						// Same checks and reply handling as the vk branch, with
						// BindGoogleSessionIdAbroad as the request.
						if(value[2] != null && value[3] != null)
			    		{
			    			HttpApp httpApp = new HttpApp(getContext());
			    			HttpSession httpSession = new BindGoogleSessionIdAbroad(aid, value[2], value[3], sessionID);
			    			
			    			httpApp.setOnHttpResultListener(new OnHttpResultListener()
			    			{
			    				@Override
			    				public void onHttpResult(HttpResult httpResult)
			    				{
			    					if (httpResult.isSuccess())
			    					{
			    						HttpSession httpSession = httpResult.getHttpSession();
			                			String responseString = (String) httpSession.getResponseData();
			               				BaseJsonResponse response = new BaseJsonResponse(responseString);
			               				
			               				if (response.getCode() == 1)
			            	            {
			            	            	String action = "action.bind.third";
			            	            	callback.onCallback(1, action, null);
			            	            }
			               				else
			               				{
			               					Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
			               					
			               					String action = "action.bind.third";
				            	            callback.onCallback(0, action, null);
			               				}
			    					}
			            	        else
			            	        {
			            	        	String action = "action.bind.third";
			            	            callback.onCallback(0, action, null);
			            	        }
			    				}
			    			});
			    			
			    			httpApp.request(httpSession);
			    		}
						else
						{
							callback.onCallback(0, "action.bind.third", null);
						}
					}
				}
			}
		});
		
		// Installed before the login starts, replacing whatever callback DataCache held, so that
		// an "action.login" result reaches the listener above.
		ImportParams importParams = new ImportParams();
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;
		
		if(thirdAccountType.equals("type.vk"))
		{
			// If VK init returns false, no login starts and neither callback is called.
			if (LoginVK.getInstance().init(context))
			{
				LoginVK.getInstance().tempLogin();		
			} 
		}
		else if(thirdAccountType.equals("type.google"))
		{
			LoginGoogle.getInstance().init(context);
			// Temp login asks Google only for the ID token and account, which the bind needs.
			// TYPE_LOGIN is used for a normal direct login.
			LoginGoogle.getInstance().login(LoginGoogle.TYPE_TEMP_LOGIN);  //used as getting ID_TOKEN and ACCOUNT
		}
	}
	
	/**
	 * Starts a direct login for the given type after AccountManager is initialized. Facebook and
	 * VK start only if their init returns true, and google uses TYPE_LOGIN rather than the
	 * temporary login used for binding. "type.random" reuses a stored random account or registers
	 * a new one. Unknown types do nothing.
	 */
	public void loginDirect(String thirdAccountType)
	{
		//初始化账户管理器
		AccountManager.initAccountManager(context);
		 
		if(thirdAccountType.equals("type.facebook"))
		{
			//初始化登录
			if (LoginFacebook.getInstance().init(context))
			{
				LoginFacebook.getInstance().start();
			}
		}
		else if(thirdAccountType.equals("type.google"))
		{
			LoginGoogle.getInstance().init(context);
			LoginGoogle.getInstance().login(LoginGoogle.TYPE_LOGIN);
		}
		else if(thirdAccountType.equals("type.vk"))
		{
			if (LoginVK.getInstance().init(context))
			{
				LoginVK.getInstance().start();		
			} 
		}
		else if(thirdAccountType.equals("type.amazon"))
		{
			LoginAmazon.getInstance().init(context);
			LoginAmazon.getInstance().start();
		}
		else if(thirdAccountType.equals("type.random"))
		{
			Account account = AccountManager.getRandomAccount();
			// With no stored random account, a new one is registered, but only after the ad id
			// lookup calls onComplete.
			if(account == null)
			{
				GoogleAdId.OnCompleteListener listener = new GoogleAdId.OnCompleteListener()
				{
					@Override
					public void onComplete()
					{
						HttpApp httpApp = new HttpApp(context);
						final HttpSession registerSession = new RegisterRandomSessionAbroad();
						httpApp.setOnHttpResultListener(new OnHttpResultListener()
						{
							@Override
							public void onHttpResult(HttpResult httpResult)
							{
								if (httpResult.isSuccess())
								{
									HttpSession httpSession = httpResult.getHttpSession();
									String responseString = (String) httpSession.getResponseData();
									
									// Replies for any other session are ignored.
									if(httpSession.equals(registerSession))
									{					
										RegisterRandomResponse response = new RegisterRandomResponse(responseString);
										
										if (response.getCode() == 1)
										{
											String account = response.getAccount();
											String pwd = response.getPwd();
											
											Account newAccount = new Account();
											newAccount.setType("type.random");
											newAccount.setAccount(account);
											newAccount.setPwd(pwd);
											newAccount.setAid(response.getAid());
											
											// Stored as the random account so the next
											// "type.random" login takes the reuse branch instead
											// of registering again.
											AccountManager.setRandomAccount(newAccount);
											
											DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
											DataCache.getInstance().blackDialogAccount.account = newAccount;
											// isRegister "1" marks a fresh registration; the reuse
											// branch below leaves it at BlackDialogAccount's
											// default.
											DataCache.getInstance().blackDialogAccount.isRegister = "1";
											
											String action = "action.login";
											String[] args = null;
											
											BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
											// The password form depends on
											// billingLoginCallbackType: NORMAL passes it as
											// stored, PWD_MD5 passes BillingEncode.MD5 of it, and
											// any other value leaves args null. Example for
											// NORMAL: {"type.random", account, pwd, "1"}.
											if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL)
								    		{
								        			args = new String[]{blackDialogAccount.account.getType(), blackDialogAccount.account.getAccount(), blackDialogAccount.account.getPwd(), blackDialogAccount.isRegister};
								    		}
								    		else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5)
								    		{
								    				args = new String[]{blackDialogAccount.account.getType(), blackDialogAccount.account.getAccount(), BillingEncode.MD5(blackDialogAccount.account.getPwd()), blackDialogAccount.isRegister};
								    		}
											DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
										}
										else
										{
											Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
										}
									}
								}		
							}
						});
											
						httpApp.request(registerSession);
					}
				};
				
				new GoogleAdId(context, listener);
			}
			else
			{
				// Reuse path: no request is sent, the stored account becomes current, and
				// "action.login" is reported at once with the same args layout as a registration.
				AccountManager.setAccount(account);
				
            	DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
        		DataCache.getInstance().blackDialogAccount.account = account;
        		
        		String action = "action.login";
    			String[] args = null;
    			
    			BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
    			if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL)
        		{
    				args = new String[]{blackDialogAccount.account.getType(), blackDialogAccount.account.getAccount(), blackDialogAccount.account.getPwd(), blackDialogAccount.isRegister};
        		}
        		else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5)
        		{
        			args = new String[]{blackDialogAccount.account.getType(), blackDialogAccount.account.getAccount(), BillingEncode.MD5(blackDialogAccount.account.getPwd()), blackDialogAccount.isRegister};
        		}
    			
        		DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
			}
		}
	}
	
	/**
	 * Forwards an activity result to the login singleton for thirdAccountType; pass the type used
	 * in loginDirect so the result reaches the login that started. Amazon and unknown types are
	 * not forwarded.
	 */
	public void onActivityResultForLoginDirect(String thirdAccountType, int requestCode, int resultCode, Intent data)
	{
        Log.d(TAG, "accountType:" + thirdAccountType + "requestCode:" + requestCode + ";resultCode:" + resultCode + ";");

        if(thirdAccountType.equals("type.facebook"))
		{
        	LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		else if(thirdAccountType.equals("type.google"))
		{
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		else if(thirdAccountType.equals("type.vk"))
		{
			LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		else if(thirdAccountType.equals("type.amazon"))
		{
		}
	}
	
	/**
	 * Only "type.common" and "type.random" accounts may enter the bind-email flow, which uses
	 * requestUserInfo mode 2 to choose between the bind page and a notice. A current account is
	 * required.
	 */
	public void toBindEmailPage()
	{
		Account currentAccount = AccountManager.getCurrentAccount();
		String type = currentAccount.getType();
		
		if(type.equals("type.common") || type.equals("type.random"))
		{
			requestUserInfo(2);
		}
		else
		{
			Toast.makeText(getContext(), Res.getString("error_to_bind_email_page"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same account-type gate, using requestUserInfo mode 3; other types get a toast.
	 */
	public void toModifyPwdPage()
	{
		Account currentAccount = AccountManager.getCurrentAccount();
		String type = currentAccount.getType();

		if (type.equals("type.common") ||
				type.equals("type.random"))
		{
			requestUserInfo(3);
		}
		else
		{
			Toast.makeText(getContext(),
					Res.getString("error_to_modify_pwd_page"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches user info through LoginHttpApp and branches on type. Mode 2 opens BindEmailPage when
	 * no email is bound, and otherwise shows the bound email. Mode 3 opens ModifyPwdPage when an
	 * email is bound, and otherwise shows a notice whose button opens it anyway. Any other type
	 * value does nothing after a code-1 reply.
	 */
	private void requestUserInfo(final int type)
	{
		LoginHttpApp httpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSessionListener()
		{
			@Override
			public HttpSession getRequestHttpSession()
			{
				// Stored in the field so the result handler can match the reply to this session.
				userInfoSession = new UserInfoSessionAbroad();
				
				return userInfoSession;
			}
		});
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener()
		{		
			@Override
			public void onHttpResult(HttpResult httpResult)
			{
				if (httpResult.isSuccess())
				{
					HttpSession httpSession = httpResult.getHttpSession();
	            	String responseString = (String) httpSession.getResponseData();
	            	
	            	if (httpSession.equals(userInfoSession))
	    			{
						UserInfoResponse response = new UserInfoResponse(responseString);

						if (response.getCode() == 1)
						{
							String title;
							DialogInterface.OnClickListener listener;
							
							if (response != null)
							{
								switch(type)
								{
								case 2:
									if (!response.isEmailBound())
									{
										BillingActivity.startPage(BindEmailPage.class);
										return;
									}
									title = Res.getString("bind_email_already");
									MyAlertDialog.show(getContext(), title + "\n" + BillingStringUtil.showEmail(response.getEmail()));
									return;
								case 3:
									if (response.isEmailBound())
									{
										BillingActivity.startPage(ModifyPwdPage.class);
										return;
									}
									title = Res.getString("user_center_error_not_bind");
									// Without a bound email, the user first sees the notice and
									// can still reach ModifyPwdPage from its button.
									listener = new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											BillingActivity.startPage(ModifyPwdPage.class);
										}
									};
									MyAlertDialog.show(getContext(), title, listener);
									return;
								}
								return;
							}
						}
						
						// Reached only when the code is not 1; shows the server message.
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
	    			}
				}	
			}
		});
		
		httpApp.request();
	}
	
	/**
	 * Builds the query string for the id-301 web payment page. Example result:
	 * "?terminal=wap&aid=A1&lang=en&serverId=S1&orderNo=O1". With no locale in DataCache, the lang
	 * part is empty but its ampersand stays.
	 */
	private String getSnailPayHtmlEndString()
	{
		DataCache dataCache = DataCache.getInstance();
		
		String lang = "";
		if(dataCache.locale != null)
		{
            lang = "lang=";
            Locale locale = dataCache.locale;
	        // For Chinese the whole locale string is kept so the region stays in it, e.g. zh_TW
	        // gives "lang=zh_TW"; other languages keep only the language code, e.g. en_US gives
	        // "lang=en".
	        if (locale.getLanguage().equalsIgnoreCase("zh"))
	        {
	        	lang = lang + locale.toString();
	        }
	        else
	        {
	        	lang = lang + locale.getLanguage();
	        }
		}
		
		String terminal = "terminal=" + "wap";
		String aid = "aid=" + AccountManager.getCurrentAccount().getAid();
		String serverId = "serverId=" + DataCache.getInstance().serverId;
		String orderNo = "orderNo=" + DataCache.getInstance().importParams.order;
		
		return "?" + terminal + "&" + aid + "&" + lang + "&" + serverId + "&" + orderNo;
	}
}
