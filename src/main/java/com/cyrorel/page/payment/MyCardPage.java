/*
 * Runs a two-step server flow around MyCardSDK. onCreate prepares a non-cancelable loading dialog
 * and an HttpApp field, then prePurchase asks the server for an auth code and passes it to the
 * SDK's payment activity. The SDK result arrives in onActivityResult, and only returnCode "1" with
 * payResult "3" goes on to consume. consume asks the server to confirm the purchase and retries
 * only on connection failures or timeouts. Code 1 or 7003 counts as success and notifies the
 * stored billing callback. Every other path finishes the activity, with a toast when a message
 * exists.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.MyCardConsumeSession;
import com.cyrorel.session.payment.MyCardPrePurchaseSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + MyCardPage.class.getSimpleName();

    /**
     * Shown only while consume is running and dismissed on its final outcome, so a retry keeps it
     * on screen.
     */
    private Dialog dialog;
    /**
     * Used only by consume, and it reports errors itself through HttpApp.getErrorMsg.
     */
    private HttpApp httpApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = DialogUtil.createLoadDialog(getContext());
        dialog.setCancelable(false);
        httpApp = new HttpApp(getContext());
        httpApp.setDialogUseful(false);
        httpApp.setShowErrorToast(false);
        prePurchase();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Both checks must pass; a cancelled SDK activity or a different request code goes
        // straight to finish.
        if (requestCode == Config.PaySDK_RequestCode && Activity.RESULT_OK == resultCode) {
            try {
                // The SDK result is a JSON string in the intent extra, and malformed text throws
                // JSONException, which is printed before falling through to finish.
                JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                // optString returns an empty string for absent keys, so missing fields fail this
                // check instead of throwing.
                if (js.optString("returnCode").equals("1") && js.optString("payResult").equals("3")) {
                    dialog.show();
                    // A count of 3 allows one request plus up to two retries on connection errors.
                    consume(3);
                    // Returning keeps the activity open; consume's listener finishes it once the
                    // server answers.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getActivity().finish();
    }

    public void prePurchase() {
        Log.d(TAG, "prePurchase()");
        MyCardPrePurchaseSession httpSession = new MyCardPrePurchaseSession();
        // A new local HttpApp shadows the field, and neither setter is called on it, so the
        // field's listener is left untouched.
        HttpApp httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    MyCardPrePurchaseSession.Response response = new MyCardPrePurchaseSession.Response(responseString);
                    // Only code 1 leads to the SDK; any other code shows the server's message and
                    // ends the page.
                    if (response.getCode() == 1) {
                        String authCode = response.getAuthCode();
                        Log.d(TAG, "authCode=" + authCode);
                        MyCardSDK sdk = new MyCardSDK(getActivity());
                        // The sandbox flag is passed to the SDK, and its result is expected back
                        // in onActivityResult under Config.PaySDK_RequestCode.
                        sdk.StartPayActivityForResult(DataCache.getInstance().isSandbox, new String[] {authCode});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
        httpApp.request(httpSession);
    }

    /**
     * times is the number of attempts still allowed. Starting from 3 with repeated connect
     * failures, the calls are consume(3), then consume(2), then consume(1), and the failure in the
     * last call reaches the final else branch.
     */
    public void consume(final int times) {
        Log.d(TAG, "consume()");
        MyCardConsumeSession httpSession = new MyCardConsumeSession();
        // Each call replaces the listener on the shared httpApp, so a retry's listener takes over
        // from the one that started it.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    dialog.dismiss();
                    // The activity is finished before the response is parsed, and the toast and
                    // callback still run afterwards in this listener.
                    getActivity().finish();
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    // Server codes 1 and 7003 both take the success path.
                    if (response.getCode() == 1 || response.getCode() == 7003) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if ((httpResult.getHttpError() == HttpResult.HttpError.CONNECT_FAILED || httpResult.getHttpError() == HttpResult.HttpError.CONNECT_TIME_OUT) && times > 1) {
                    consume(times - 1);
                } else {
                    dialog.dismiss();
                    getActivity().finish();
                    String errorMsg = HttpApp.getErrorMsg(httpResult);
                    // getErrorMsg may return null, and in that case the page closes without a
                    // toast.
                    if (errorMsg != null) {
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        httpApp.request(httpSession);
    }
}
