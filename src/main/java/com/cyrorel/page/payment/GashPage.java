/*
 * Runs a Gash payment in three steps: onCreate sets up a non-cancelable loading dialog and a quiet
 * HttpApp, then prePurchase asks the server for a token. With that token the page launches
 * SdkActivity for a result. onActivityResult reads the SDK's JSON reply, and on RCODE 0000 calls
 * consume, which confirms the payment with the server and retries only on connect failures or
 * timeouts. Every other outcome finishes the host activity. The order id comes from the shared
 * DataCache import parameters, and that object's billing callback is told of a confirmed payment.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gashpoint.gpclientsdk.SdkActivity;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.GashConsumeSession;
import com.cyrorel.session.payment.GashPrePurchaseSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.DialogUtil;

import org.json.JSONObject;

public class GashPage extends AbstractEmptyDialogPage {
	
	private static final String TAG = "@CyroRel." + GashPage.class.getSimpleName();
	
	/**
	 * Links the SdkActivity launch in prePurchase to its reply in onActivityResult, so both must
	 * use this same value.
	 */
	private static final int SDK_REQUEST_CODE = 888;
	
	/**
	 * Dismissed by consume's listener on each final outcome.
	 */
	private Dialog dialog;
	private HttpApp httpApp;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setCancelable(false);
		httpApp = new HttpApp(getContext());
		// Turns off HttpApp's own dialog and error toasts so consume's listener decides what to
		// show; prePurchase does not use this instance.
		httpApp.setDialogUseful(false);
		httpApp.setShowErrorToast(false);
		prePurchase();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode=" + requestCode + ";resultCode=" + resultCode);
		// Any other request code, or a null Intent, skips straight to the finish call below.
		if(requestCode == SDK_REQUEST_CODE && data != null){
			String sdkResult = data.getStringExtra("SDKRESULT");
			Log.d(TAG, "sdkResult=" + sdkResult);
			try {
				// Reading TOKEN, RRN and RCODE throws if sdkResult is null, is not JSON or lacks a
				// key; the catch swallows it and the page finishes.
				JSONObject obj = new JSONObject(sdkResult);
				String token = obj.getString("TOKEN");
				String rrn = obj.getString("RRN");
				
				//交易成功
				if(obj.getString("RCODE").equals("0000")){
					// Starts with 3 attempts for the server confirmation.
					consume(token, rrn, 3);
					return;//成功不需要finish，在consume结果中finish
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//全付通失败或用户取消
		getActivity().finish();
	}
	
	public void prePurchase(){
		Log.d(TAG, "prePurchase()");
		final GashPrePurchaseSession httpSession = new GashPrePurchaseSession();
		// A separate HttpApp with default settings, not the field configured in onCreate.
		HttpApp httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					GashPrePurchaseSession.Response response = new GashPrePurchaseSession.Response(responseString);
					
					//成功
					if (response.getCode() == 1) {
						String token = response.getToken();
						Log.d(TAG, "token="+token);
						Intent i = new Intent(getContext(), SdkActivity.class);
						i.putExtra("TOKEN", token);
						// The DataCache order id goes to the SDK as COID together with the server
						// token.
						i.putExtra("COID", DataCache.getInstance().importParams.order);
						// Started on the host activity with SDK_REQUEST_CODE; the page stays open
						// until the reply reaches onActivityResult.
						getActivity().startActivityForResult(i, SDK_REQUEST_CODE);
						
					//失败
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					// A failed HTTP request ends the page without a message from this code.
					getActivity().finish();
				}
			}
		});
		httpApp.request(httpSession);
	}
	
	/**
	 * Posts the SDK's token and RRN to the server; times counts the attempts left, this one
	 * included. Example: called with 3, a connect failure calls it with 2, then with 1, and a
	 * third failure finds times > 1 false and ends the page, so at most 3 requests go out.
	 */
	public void consume(final String token, final String rrn, final int times){
		Log.d(TAG, "consume()");
		GashConsumeSession httpSession = new GashConsumeSession(token, rrn);
		// Each call replaces the listener on the shared httpApp, so a retry's reply is handled
		// with that retry's times value.
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				
				if (httpResult.isSuccess()) {
					
					// Any reply that arrives ends the page; only the toast and the callback below
					// depend on the code.
					dialog.dismiss();
					getActivity().finish();
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					
					//成功或已处理过，返回成功
					if ((response.getCode() == 1) || (response.getCode() == 7003)) {
						Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
						String action = "action.payment";
						// Reports success to the host through the billing callback with code 1,
						// action.payment and the order id.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
					}
					//除成功外的失败都不用再验证了
					else{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
				} else {
					
					//发生网络问题，重调2次
					if ((httpResult.getHttpError() == HttpResult.HttpError.CONNECT_FAILED || httpResult.getHttpError() == HttpResult.HttpError.CONNECT_TIME_OUT) && (times > 1)) {
						consume(token, rrn, times - 1);
					}
					//其他网络问题，不重调
					else{
						dialog.dismiss();
						getActivity().finish();
						// When getErrorMsg gives null, no toast is shown.
						String errorMsg = HttpApp.getErrorMsg(httpResult);
						if (errorMsg != null) {
							Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
		});
		httpApp.request(httpSession);
	}
}
