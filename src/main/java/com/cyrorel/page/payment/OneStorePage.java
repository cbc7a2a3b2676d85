/*
 * Runs an in-app purchase through IapPlugin and then confirms it with the game server. onCreate
 * picks the plugin environment and starts requestPayment. A "0000" purchase result stores txid and
 * receipt in fields and posts WHAT_SAVE to a main-looper handler, which calls save. A server code
 * of 1 sends an item-use command through requestCommand, whose response posts WHAT_CONSUME, and
 * consume then reports the order to the server and the billing callback. Plugin callbacks never
 * touch the UI themselves; they post messages, and each WHAT_TOAST message ends the activity.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Action;
import com.skplanet.dodo.pdu.Response;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.onestore.helper.CommandBuilder;
import com.cyrorel.onestore.helper.JsonConverter;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.payment.OneStoreConsumeSession;
import com.cyrorel.session.payment.OneStoreSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

public class OneStorePage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + OneStorePage.class.getSimpleName();
    /**
     * Number of attempts, not extra retries: a save that keeps failing runs as save(3), save(2),
     * save(1) and then finishes the activity.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Message codes for mUiHandler; WHAT_TOAST carries its text in obj, while the handler acts on
     * WHAT_SAVE and WHAT_CONSUME by what alone.
     */
    private static final int WHAT_TOAST = 1;
    private static final int WHAT_SAVE = 100;
    private static final int WHAT_CONSUME = 101;

    private String appId;
    private IapPlugin mPlugin;
    private HttpApp httpApp;
    /**
     * Purchase transaction id and receipt from the successful payment response. Both are set
     * before WHAT_SAVE is posted and are read by save and consume, so neither step may run before
     * requestPayment succeeds.
     */
    private String txid;
    private String signdata;

    /**
     * Bound to the main looper, so toasts, finish and the start of each HTTP chain happen on the
     * UI thread whatever thread posts the message.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_TOAST) {
                Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "toast= " + msg.obj);
                // Every toast message is terminal: the page closes right after showing it, so any
                // plugin error ends the purchase flow.
                getActivity().finish();
            } else if (msg.what == WHAT_SAVE) {
                // Each new save or consume chain starts with the full attempt count.
                save(MAX_RETRY);
            } else if (msg.what == WHAT_CONSUME) {
                consume(MAX_RETRY);
            }
        }
    };

    /**
     * Only reached from changeProductProperties. A "0000" result whose first product is not "SP00"
     * does nothing, and so does any non-"0000" result, which leaves the page open.
     */
    private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {

        @Override
        protected void onResponse(Response response) {
            if ("0000".equals(response.result.code)) {
                if (response.result.product != null && response.result.product.size() > 0) {
                    if ("SP00".equals(response.result.product.get(0).status)) {
                        Log.d(TAG, "requestCommand: onResponse data is not null");
                        mUiHandler.obtainMessage(WHAT_CONSUME).sendToTarget();
                    }
                } else {
                    // A "0000" result with a null or empty product list is treated as a failure
                    // and closes the page.
                    Log.d(TAG, "requestCommand: onResponse data is null");
                    mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
                }
            }
        }

        @Override
        public void onError(String reqid, String errcode, String errmsg) {
            Log.d(TAG, "requestCommand: onError " + String.format("onError() identifier:%s code:%s msg:%s", reqid, errcode, errmsg));
            // The request id, code and message go into one toast, and the page then closes.
            mUiHandler.obtainMessage(WHAT_TOAST, String.format("onError() identifier:%s code:%s msg:%s", reqid, errcode, errmsg)).sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from a string resource and is reused for the payment params, both
        // server sessions and the item-use command.
        appId = ResUtil.getString("one_store_app_id");
        Log.d(TAG, "appId=" + appId);
        // Sandbox mode in DataCache selects the plugin's "development" environment; otherwise
        // "release" is used.
        String environment = DataCache.getInstance().isSandbox ? "development" : "release";
        mPlugin = IapPlugin.getPlugin(getContext(), environment);
        httpApp = new HttpApp(getContext());
        // The purchase starts at once, with no confirmation step on this page.
        requestPayment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the plugin after the base teardown; mPlugin is set only in onCreate, so this
        // relies on onCreate having run.
        mPlugin.exit();
    }

    /**
     * Builds the purchase params from DataCache importParams: product id, a 16-character bpInfo,
     * the product name and the order as tid.
     */
    private PaymentParams makeRequestNew() {
        PaymentParams.Builder builder = new PaymentParams.Builder(appId, DataCache.getInstance().importParams.productId);
        // bpInfo is characters 10 to 25 of the MD5 string of app id plus order, 16 characters; the
        // digest string must be at least 26 characters long or substring throws.
        String bpInfo = BillingEncode.MD5(appId + DataCache.getInstance().importParams.order)
                .substring(10, 26);
        builder.addBpInfo(bpInfo);
        String productName = DataCache.getInstance().importParams.productName;
        // A null or empty product name is sent as an empty string rather than left out.
        if (!TextUtils.isEmpty(productName)) {
            builder.addProductName(productName);
        } else {
            builder.addProductName("");
        }
        builder.addTid(DataCache.getInstance().importParams.order);
        return builder.build();
    }

    // Starts the One Store purchase; a successful receipt is then saved on the server
    private void requestPayment() {
        PaymentParams params = makeRequestNew();
        mPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                // A null response or one with zero content length is reported as empty and ends
                // the page.
                if (data != null && data.getContentLength() > 0) {
                    // The body is parsed as JSON; a null parse result, and then a result code
                    // other than "0000", each end the page with a toast.
                    com.cyrorel.onestore.helper.Response resp = new JsonConverter().fromJson(data.getContentToString());
                    if (resp == null) {
                        mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() invalid response data").sendToTarget();
                    } else if (!resp.result.code.equals("0000")) {
                        mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to purchase a item").sendToTarget();
                    } else {
                        // Stored before posting, so save, running later on the main thread, reads
                        // the values of this purchase.
                        txid = resp.result.txid;
                        signdata = resp.result.receipt;
                        mUiHandler.obtainMessage(WHAT_SAVE, resp).sendToTarget();
                    }
                } else {
                    mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
                }
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
                mUiHandler.obtainMessage(WHAT_TOAST, String.format("onError() identifier:%s code:%s msg:%s", reqid, errcode, errmsg)).sendToTarget();
            }
        }, params);
    }

    /**
     * Sends the receipt to the server with up to times attempts. Response code 1 moves on to the
     * item-use command; any other code shows the server message and closes the page.
     */
    private void save(final int times) {
        Log.d(TAG, "save:  start" + "-times-" + times);
        OneStoreSaveSession session = new OneStoreSaveSession(appId, txid, signdata);
        // httpApp is shared, so this replaces whatever listener consume or an earlier save set.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    if (response.getCode() == 1) {
                        Log.d(TAG, "save:  " + response.getCode() + "-times-" + times);
                        // The command names only the current product id; its outcome arrives
                        // through the plugin callback inside requestCommand.
                        requestCommand(new CommandBuilder().itemUse(appId, new String[]{DataCache.getInstance().importParams.productId}));
                    } else {
                        Log.d(TAG, "save:  " + response.getCode() + "-times-" + times);
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // A cancelled request closes the page without retrying.
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        Log.d(TAG, "save:  cancel" + "-times-" + times);
                        getActivity().finish();
                    } else {
                        Log.d(TAG, "save:  fail" + "-times-" + times);
                        // Other failures retry with one fewer attempt; when times is 1 the page
                        // closes instead.
                        if (times > 1) {
                            save(times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(session);
    }

    /**
     * Sends a plugin command and reports whether it was accepted: true only when the returned
     * Bundle holds a non-empty "req.id"; a null Bundle or a missing or empty id gives false.
     */
    private boolean requestCommand(String command) {
        boolean requested = false;
        Log.d(TAG, "requestCommand: start ");
        Bundle request = mPlugin.sendCommandRequest(command, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                Log.d(TAG, "requestCommand: onResponse ");
                if (data != null && data.getContentLength() != 0) {
                    Log.d(TAG, "requestCommand: onResponse data is not null");
                    // The content string rides in obj, but the handler's WHAT_CONSUME branch reads
                    // only what.
                    mUiHandler.obtainMessage(WHAT_CONSUME, data.getContentToString()).sendToTarget();
                } else {
                    Log.d(TAG, "requestCommand: onResponse data is null");
                    mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
                }
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
                Log.d(TAG, "requestCommand: onError " + String.format("onError() identifier:%s code:%s msg:%s", reqid, errcode, errmsg));
                mUiHandler.obtainMessage(WHAT_TOAST, String.format("onError() identifier:%s code:%s msg:%s", reqid, errcode, errmsg)).sendToTarget();
            }
        });
        if (request != null) {
            String reqId = request.getString("req.id");
            if (reqId != null && reqId.length() != 0) {
                requested = true;
            }
        }
        return requested;
    }

    //暂未使用
    private void changeProductProperties() {
        // Results go to mAbsRequestCallback, whose "SP00" branch posts WHAT_CONSUME just as
        // requestCommand does.
        mPlugin.sendCommandChangeProductProperties(mAbsRequestCallback, ProcessType.FOREGROUND_IF_NEEDED, appId, Action.subtract_points.action(), new String[]{DataCache.getInstance().importParams.productId});
    }

    /**
     * Reports the finished purchase to the server with order, txid and receipt, using the same
     * attempt rule as save.
     */
    private void consume(final int times) {
        Log.d(TAG, "requestCommand: consume ");
        OneStoreConsumeSession consumeSession = new OneStoreConsumeSession(appId, DataCache.getInstance().importParams.order, txid, signdata);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    if (response.getCode() == 1) {
                        // On code 1 the page shows the success text, asks the activity to finish,
                        // and then calls the billing callback with 1, "action.payment" and the
                        // order id.
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        // Any other code shows the server message and ends without calling the
                        // billing callback.
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        getActivity().finish();
                    } else {
                        // Failures other than cancel retry until times reaches 1; a cancel or the
                        // last failure closes the page without a callback.
                        if (times > 1) {
                            consume(times - 1);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        httpApp.request(consumeSession);
    }
}
