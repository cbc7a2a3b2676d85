package com.cyrorel.amazon;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.AmazonConsumeSession;
import com.cyrorel.session.payment.AmazonSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;

/**
 * Payment page for an Amazon in-app purchase (platform 101): buys the product through Amazon,
 * saves the receipt on the server, reports it fulfilled to Amazon, then confirms it on the server.
 */
public class AmazonIapPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + AmazonIapPage.class.getSimpleName();
    /**
     * Each of save and consume makes at most 3 requests, since a retry needs times > 1: 3, then 2,
     * then 1, then the page closes.
     */
    private static final int MAX_RETRY = 3;

    private HttpApp httpApp;

    /**
     * Any status other than SUCCESSFUL shows that status and closes the page. Nothing is sent to
     * the server then.
     */
    private PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            Log.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
            if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                save(response.getReceipt().getReceiptId(), response.getUserData().getUserId(), MAX_RETRY);
            } else {
                Toast.makeText(getContext(), "Purchase " + response.getRequestStatus(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpApp = new HttpApp(getContext());
        // The listener is registered before purchase() so the purchase response has somewhere to
        // go.
        PurchasingService.registerListener(getContext(), purchasingListener);
        PurchasingService.purchase(DataCache.getInstance().importParams.productId);
    }

    /**
     * Saves the receipt on the server. A failed request is retried unless it was cancelled. A
     * server answer whose code is not 1 is shown to the user and never retried.
     */
    private void save(final String receiptId, final String userId, final int times) {
        Log.d(TAG, "save:" + times);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    BaseJsonResponse response = new BaseJsonResponse((String) httpSession.getResponseData());
                    if (response.getCode() == 1) {
                        // Amazon is told FULFILLED only after the server has stored the receipt.
                        // consume then starts with a fresh retry count.
                        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                        consume(receiptId, userId, MAX_RETRY);
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else if (httpResult.getHttpError() != HttpResult.HttpError.CANCEL && times > 1) {
                    save(receiptId, userId, times - 1);
                } else {
                    getActivity().finish();
                }
            }
        });
        httpApp.request(new AmazonSaveSession(receiptId, userId));
    }

    /**
     * Confirms the receipt on the server. The retry rules are the same as in save.
     */
    private void consume(final String receiptId, final String userId, final int times) {
        Log.d(TAG, "consume:" + times);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    BaseJsonResponse response = new BaseJsonResponse((String) httpSession.getResponseData());
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        // The game's billing callback gets 1, "action.payment" and the order only
                        // after the server has confirmed consume. On any failure it is not called.
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.payment",
                                new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else if (httpResult.getHttpError() != HttpResult.HttpError.CANCEL && times > 1) {
                    consume(receiptId, userId, times - 1);
                } else {
                    getActivity().finish();
                }
            }
        });
        httpApp.request(new AmazonConsumeSession(receiptId, userId));
    }
}
