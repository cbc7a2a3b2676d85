/*
 * Starts a Pepay payment for the order held in DataCache. onCreate sends a pre-purchase request,
 * and a code-1 response supplies the shop id and two trust codes. payment puts these, with the
 * order id, the price and the optional product name and currency, into an Intent for
 * xPepayApiActivity. onActivityResult finishes the hosting activity on any outcome and reports the
 * order through the billing callback only for RESULT_OK. A failed request or a code other than 1
 * finishes the activity without starting a payment.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.PepayPrePurchaseSession;
import com.cyrorel.util.Res;
import com.tw3pole.pepay_api.ui.xPepayApiActivity;

public class PepayPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel."
            + PepayPage.class.getSimpleName();

    private HttpApp httpApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建Http会话处理
        httpApp = new HttpApp(getContext());
        // 预购买
        prePurchase();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result code other than RESULT_OK, cancel included, closes without a callback, and
        // requestCode is not compared.
        if(resultCode == Activity.RESULT_OK ){
            getActivity().finish();
            Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
            // 支付结果回调
            String action = "action.payment";
            // The callback receives code 1, action.payment and a one-element array with the order
            // id.
            DataCache.getInstance().importParams.billingCallback.onCallback(
                    1, action, new String[]{
                            DataCache.getInstance().importParams.order
                    });
        }else{
           getActivity().finish();
        }
    }

    private void prePurchase() {

        Log.d(TAG, "prePurchase()");

        // 预购买会话
        PepayPrePurchaseSession httpSession = new PepayPrePurchaseSession();
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                // The page stays open while Pepay runs, so that its result reaches onActivityResult.
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession
                            .getResponseData();
                    PepayPrePurchaseSession.Response response = new PepayPrePurchaseSession.Response(responseString);
                    // Code 1 is the only response that starts the payment; any other code shows
                    // the server message and closes.
                    if (response.getCode() == 1) {
                        // 发起支付
                        payment(response.getShopId(), response.getSysTrustCode(), response.getShopTrustCode());
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }else{
                    // 关闭页面
                    getActivity().finish();
                }
            }
        });

        httpApp.request(httpSession);
    }

    private void payment(String shopId, String sysTrustCode, String shopTrustCode) {

        Log.d(TAG, "payment()");
        Intent it = new Intent(getContext(), xPepayApiActivity.class);
        it.putExtra("SHOP_ID", shopId);
        it.putExtra("ORDER_ID", DataCache.getInstance().importParams.order);

        // Product name and currency are added only when non-empty, so an empty value leaves the
        // extra unset instead of blank.
        if (!TextUtils.isEmpty(DataCache.getInstance().importParams.productName)){
            it.putExtra("ORDER_ITEM", DataCache.getInstance().importParams.productName); // 產品名稱
        }
        if (!TextUtils.isEmpty(DataCache.getInstance().importParams.productCurrency)){
            it.putExtra("CURRENCY", DataCache.getInstance().importParams.productCurrency); // 幣別 (必填)
        }

        it.putExtra("AMOUNT", DataCache.getInstance().importParams.productPrice); // 金額/銀行扣款金額/點數 (必填)
        it.putExtra("SYS_TRUST_CODE", sysTrustCode); // 傳遞交易的Api驗證碼(必填)
        it.putExtra("SHOP_TRUST_CODE", shopTrustCode); // 傳遞交易的廠商驗證碼(必填)
        it.putExtra("SCREEN_ORIENTATION", "L"); // 設定橫/直向
        // The Pepay screen is started from the hosting activity with request code 0x100 and its
        // orientation extra fixed to L.
        getActivity().startActivityForResult(it, 0x100);

    }

}
