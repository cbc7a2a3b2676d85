/*
 * Pays for the current product with the GGWallet coin SDK, then confirms the payment with the
 * server. onCreate loads the wallet app id and secret key from string resources and prepares a
 * non-cancelable loading dialog and a quiet HttpApp. It then registers the wallet callback and
 * calls payByGoodGamesCoin with the product name, points, account id and order from DataCache. On
 * wallet success the callback pulls a transaction id from the reply and calls consume, which
 * retries only on connect failures or timeouts. A wallet failure, a thrown exception or a final
 * server result each finish the host activity.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.GoodGameConsumeSession;
import com.cyrorel.util.Res;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;
import com.tdp.GGWallet.GGWallet;
import com.tdp.callbackGG.CallbackGGCoinListener;
import com.tdp.session.GGPaymentSession;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodGamePage extends AbstractEmptyDialogPage {
	
	private static final String TAG = "@CyroRel." + GoodGamePage.class.getSimpleName();

	/**
	 * Both are read from string resources in onCreate and passed to GGPaymentSession.
	 */
	private String appId;
	private String secretKey;
	
	private Dialog dialog;
	private HttpApp httpApp;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// When the resource is missing, ResUtil throws; the catch names the string to add and
			// finishes the activity.
			this.appId = ResUtil.getString("gg_wallet_app_id");
			Log.d(TAG, "gg_wallet_app_id="+this.appId);
		} catch (Exception e) {
			Toast.makeText(getContext(), "Can't find <string name=\"gg_wallet_app_id\"></string>" +
					" in your string.xml", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		
		try {
			this.secretKey = ResUtil.getString("gg_wallet_secret_key");
			// Only the fact of loading is logged, not the value.
			Log.d(TAG, "gg_wallet_secret_key loaded");
		} catch (Exception e) {
			Toast.makeText(getContext(), "Can't find <string name=\"gg_wallet_secret_key\"></string>" +
					" in your string.xml", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		
		dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setCancelable(false);
		httpApp = new HttpApp(getContext());
		// HttpApp's own dialog and error toasts are off so that consume's listener controls both.
		httpApp.setDialogUseful(false);
		httpApp.setShowErrorToast(false);
		
		try {
			@SuppressWarnings("unused")
			GGPaymentSession paymentSession = new GGPaymentSession(appId, secretKey);
			GGWallet ggWallet = new GGWallet(getContext());
			ggWallet.setCallBackGoodGamesCoin(new CallbackGGCoinListener() {
				
				@Override
				public void SuccessPaybyGoodGamesCoin(String result) {
					// The wallet reply nests JSON inside a string: data holds text that is parsed
					// again for transaction_id. Example: {"data":"{\"transaction_id\":\"T1\"}"}
					// yields T1.
					try {
						JSONObject json = new JSONObject(result);
						String paymentOrderNo = json.getString("data");
						json = new JSONObject(paymentOrderNo);
						paymentOrderNo = json.getString("transaction_id");
						// Shown here and dismissed by consume's final outcome.
						dialog.show();
						// 3 allows up to three confirmation requests.
						consume(paymentOrderNo, 3);
					} catch (JSONException e) {
						// On a parse error, neither consume nor finish runs.
						e.printStackTrace();
					}
				}
				
				@Override
				public void FailurePaybyGoodGamesCoin(String msgError) {
					Log.d(TAG, msgError);
					getActivity().finish();
				}
			});
			ImportParams importParams = DataCache.getInstance().importParams;
			String productName = importParams.productName;
			// Converted through BigDecimal to the double the wallet call takes; if the conversion
			// throws, the catch below finishes the page.
			double productPoint = new BigDecimal(importParams.productPoint).doubleValue();
			String order = importParams.order;
			// The account id comes from the current account, and the wallet reports back through
			// the callback registered above.
			ggWallet.payByGoodGamesCoin(productName, productPoint, AccountManager.getCurrentAccount().getAid(), order, null);
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().finish();
		}

	}
	
	/**
	 * Retry rule by attempts left: 3, then 2, then 1, after which a further connect failure or
	 * timeout ends the page; any other HTTP error ends it at once.
	 */
	private void consume(final String paymentOrderNo, final int times) {

		GoodGameConsumeSession httpSession = new GoodGameConsumeSession(paymentOrderNo);
		// Each call replaces the listener on the shared httpApp, so each retry's reply is handled
		// with its own times value.
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					
					dialog.dismiss();
					// Any reply that arrives ends the page; codes 1 and 7003 both take the success
					// path below.
					getActivity().finish();
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					GoodGameConsumeSession.Response response = new GoodGameConsumeSession.Response(responseString);
					
					//成功或已上单
					if ((response.getCode() == 1) || (response.getCode() == 7003)) {
						Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
						String action = "action.payment";
						// Notifies the host through the billing callback with code 1,
						// action.payment and the order id.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
					}
					//失败，都不再重调
					else{
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
				} else {
					
					//发生网络问题，重调2次
					if ((httpResult.getHttpError() == HttpResult.HttpError.CONNECT_FAILED || httpResult.getHttpError() == HttpResult.HttpError.CONNECT_TIME_OUT) && (times > 1)) {
						consume(paymentOrderNo, times - 1);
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
