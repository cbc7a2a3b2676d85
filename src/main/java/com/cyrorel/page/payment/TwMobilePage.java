/*
 * Runs a TWMGameCash purchase for the product and order held in DataCache and, once the purchase
 * succeeds, reports the transaction to the server through HttpApp. onCreate builds a
 * non-cancelable load dialog and an HttpApp that stays quiet, registers a production TWMGameCash
 * instance, then starts pay with the callback. A PAY_SUCCESS result copies the user id,
 * transaction number and extra info into fields that paymentNotify reads, so those fields must be
 * set before it runs. Every outcome except LOGOUT_SUCCESS ends by dismissing the dialog and
 * finishing the host activity. A payment the server confirms also fires the billing callback.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.TwMobileNotifySession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.DialogUtil;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TwMobilePage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + TwMobilePage.class.getSimpleName();
    /**
     * Created in onCreate; the callback and the notify listener both dismiss it, so they rely on
     * onCreate having run first.
     */
    private Dialog dialog;
    private HttpApp httpApp;

    /**
     * These three fields are filled only on PAY_SUCCESS and are read by paymentNotify when it
     * builds the notify session.
     */
    private String userId;
    private String transNo;
    private String extraInfo;
    //创建一个抽象类的匿名实例，用来期待不同状态的返回
    private TWMGameCash.GameCashCallback callBack = new TWMGameCash.GameCashCallback() {
        /**
         * Method onComplete callback with Result and information.
         *
         * @param billItem bill item.
         * @param result result type.
         */
        @Override
        public void onComplete(BillItem billItem, Result result) {
            // On PAY_SUCCESS the page stays open until the server notify finishes. CANCEL,
            // NOTIFY_TRANS_NO and UNKNOWN close it at once.
            Log.d(TAG, result.name());
            if (result == Result.PAY_SUCCESS) {
                userId = billItem.getUserId();
                transNo = billItem.getTrans_no();
                extraInfo = billItem.getExtraInfo();
                // Allows up to three notify attempts, counted down as times 3, 2, 1.
                paymentNotify(3);
            } else if (result == Result.CANCEL) {  //支付取消
                dialog.dismiss();
                getActivity().finish();
            } else if (result == Result.NOTIFY_TRANS_NO) {  //发送交易码通知
                dialog.dismiss();
                getActivity().finish();
            } else if (result == Result.UNKNOWN) {
                dialog.dismiss();
                getActivity().finish();
                // UNKNOWN is the only completion result that shows a toast, and that toast shows
                // the enum name.
                Toast.makeText(getContext(), result.name(), Toast.LENGTH_SHORT).show();
            } else if (result == Result.LOGOUT_SUCCESS) {
                //未实现
            }
        }
        /**
         * Method onError callback when our open error.
         *
         * @param error error code.
         * @param error_description error description.
         */
        @Override
        public void onError(String error, String error_description) {
            dialog.dismiss();
            getActivity().finish();
            // Error code "001" closes the page without a message; every other code shows its code
            // and description.
            if (!error.equals("001")) {
                Toast.makeText(getContext(), "ERROR=" + error + "\n" + error_description, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = DialogUtil.createLoadDialog(getContext());
        dialog.setCancelable(false);
        httpApp = new HttpApp(getContext());
        // HttpApp shows no dialog or error toast of its own, so the listener in paymentNotify
        // handles dismissal and messages itself.
        httpApp.setDialogUseful(false);
        httpApp.setShowErrorToast(false);

        TWMGameCash gameCash = new TWMGameCash(getContext());
        // The instance must be registered here before getGameCash is called on the following
        // lines.
        TWMGameCash.setGameCash(gameCash);  //传入实例
        TWMGameCash.getGameCash().setStaging(false);  //false表示正式服，true表示测试服

        //发送商品支付请求
        //第一个参数表示只要继承自Activity的接口就可以调起适配器
        //productid表示商品的唯一id标示，这里是给自家平台上的商品分配的
        //order表示交易流水号
        //callBack表示适配器的回调实例
        TWMGameCash.getGameCash().pay(getActivity(),
                DataCache.getInstance().importParams.productId,
                DataCache.getInstance().importParams.order,
                callBack);

    }

    /**
     * Sends a TwMobileNotifySession built from the fields set on PAY_SUCCESS. The times argument
     * is the number of attempts left, including this one.
     */
    private void paymentNotify(final int times) {
        Log.d(TAG, "paymentNotify()");
        final TwMobileNotifySession httpSession = new TwMobileNotifySession(userId, transNo, extraInfo);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    dialog.dismiss();
                    // The page is closed before the response body is parsed; the toast and the
                    // billing callback still run afterwards.
                    getActivity().finish();
                    HttpSession httpSession = httpResult.getHttpSession();
                    String resultStr = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(resultStr);

                    // Code 1 in the JSON body means the server accepted the payment. Any other
                    // code shows the server's message and skips the billing callback.
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        // Reports status 1, the action string and the order number to the billing
                        // callback from DataCache.
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only connect failures and timeouts are retried, and only while times > 1.
                    // For example, paymentNotify(3) that fails to connect retries with 2 and then
                    // 1. The third failure falls to the else branch and closes the page.
                    if ((httpResult.getHttpError() == HttpResult.HttpError.CONNECT_FAILED || httpResult.getHttpError() == HttpResult.HttpError.CONNECT_TIME_OUT) && times > 1) {
                        paymentNotify(times - 1);
                    } else {
                        dialog.dismiss();
                        getActivity().finish();
                        //显示错误信息
                        String msg = HttpApp.getErrorMsg(httpResult);
                        // getErrorMsg may return null, and in that case the page closes without a
                        // toast.
                        if (msg != null) {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        httpApp.request(httpSession);

    }

}
