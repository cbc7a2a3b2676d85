/*
 * Runs an in-app purchase through the Google Play billing helper and reports the outcome to the
 * game's billing callback. Setup in payment() leads to an inventory query. An owned one-time
 * product goes straight to save(); otherwise a purchase or subscription flow is launched. For
 * one-time products, save() posts the purchase to the server, the helper then consumes it, and
 * consume() reports that consumption to the server before the callback fires. Subscriptions go to
 * GoogleApiService.requestSubs instead. Server requests that fail retry up to MAX_RETRY times,
 * then fall back to a dialog offering another try or a support mail.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.payment.GooglePlayConsumeSession;
import com.cyrorel.session.payment.GooglePlaySaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.GoogleSubsResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.LogUtil;
import com.cyrorel.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GooglePlayPage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + GooglePlayPage.class.getSimpleName();
    /**
     * Created in payment() and disposed and nulled in onDestroy; every asynchronous billing call
     * (setup, inventory query, purchase flow, consume) goes through this one instance.
     */
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    // request code for the customer service mail
    private static final int MAIL_REQUEST_CODE = 888;

    private Dialog loadingDialog;

    private HttpApp httpApp;

    /**
     * Counts helper consume attempts for the current purchase and is reset to 1 in onCreate; the
     * response-6 retry path raises it to at most 3, and the response-8 path checks it.
     */
    private int consumeTries = 1;

    /**
     * Chooses between the one-time path (save, then consume) and the subscription path; the
     * default here is replaced by paymentParams.platformId in onCreate.
     */
    private int payType = PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY;

    /**
     * Starting value of the retry counter for save() and consume(); each failed request calls
     * again with retry - 1 until it reaches 1.
     */
    private static final int MAX_RETRY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without Play services the activity finishes at once, so none of the fields below are
        // initialised and payment() is never called.
        Boolean status = GoogleApiService.isGooglePlayServiceAvailable(getContext());
        if(status == false){
            Toast.makeText(getContext(), "Google Service is NOT available",
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }else {
            // Read before payment() starts so that the purchase and query listeners see the right
            // platform id.
            payType = DataCache.getInstance().paymentParams.platformId;
            consumeTries = 1;
            loadingDialog = DialogUtil.createLoadDialog(getContext());
            loadingDialog.setContentView(ResUtil.getLayoutId("cyrorel_progress"));

            httpApp = new HttpApp(getContext());
            httpApp.setDialogUseful(false);
            // Called last because the billing callbacks use httpApp and loadingDialog, which must
            // already exist.
            payment();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // It's important to dispose of the helper here
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
        }
        mHelper = null;
        // Dismissed here so the progress window does not outlive the page.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling

        Log.d(TAG, "onActivityResult()");

        // The helper claims results for its own purchase request; only results it does not handle
        // reach the mail-request check below.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            // After the support mail returns, RESULT_OK ends the page. Any other result reopens
            // the dialog with the purchase and type stored by alertMailDialog, using the
            // two-argument overload, so the response code becomes "".
            if (requestCode == MAIL_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                } else {
                    alertMailDialog(purchase, type);
                }
            }

        } else {
            LogUtil.d(TAG, "onActivityResult#requestCode:" + requestCode + "resultCode:" + resultCode + "intent:" + data);
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Builds the helper from the google_public_key string resource, turns on its debug logging
     * only in sandbox mode, and starts setup; the rest of the flow continues in
     * MyOnIabSetupFinishedListener.
     */
    public void payment() {
        String publicKey = ResUtil.getString("google_public_key");
        LogUtil.d(TAG, "google_public_key#");
        // google_game_id is only logged; a failed lookup is caught so that a missing resource does
        // not stop the payment.
        try {
            Log.d(TAG, "google_game_id#" + ResUtil.getString("google_game_id"));
        } catch (Exception e) {
            Log.d(TAG, "google_game_id is null");
        }

        Log.d(TAG, "google_public_key#" + publicKey);

        mHelper = new IabHelper(getContext(), publicKey);

        mHelper.enableDebugLogging(DataCache.getInstance().isSandbox);
        mHelper.startSetup(new MyOnIabSetupFinishedListener());
    }

    /**
     * Posts the purchase to the server. Response code 1 or 7003 starts a consume on the helper,
     * and any other code ends the page with a toast. On a transport failure, CANCEL goes straight
     * to the dialog with type 1. Other errors call save again with retry - 1; for example,
     * MAX_RETRY 3 gives calls with 3, 2 and 1 before the dialog appears.
     */
    private void save(final Purchase purchase, final int retry){
        LogUtil.d(TAG, "save:" + retry);
        GooglePlaySaveSession googlePlaySaveSession = new GooglePlaySaveSession(purchase);
        // httpApp is shared with consume(), so the listener is replaced on every request and only
        // the latest request's handling applies.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession =httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    LogUtil.d(TAG, "save:" + response.getCode() + ";" + response.getMessage());
                    if(response.getCode() == 1 || response.getCode() == 7003){
                        // The progress dialog stays up while the helper consumes; consume()'s
                        // listener dismisses it later.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        try {
                            mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // If another helper operation is still running, the exception is only
                            // printed.
                            e.printStackTrace();
                        }
                    }else {
                        // Dismissed before the toast because the activity finishes right after.
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getContext(), response.getMessage() + "(save session)",
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        alertMailDialog(purchase, 1);
                    } else {
                        // Dismissed before each retry; the retry call shows it again before its
                        // request.
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if(retry > 1){
                            save(purchase, retry - 1);
                        }else {
                            alertMailDialog(purchase, 1);
                        }
                    }

                }
            }
        });
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        httpApp.request(googlePlaySaveSession);
    }


    /**
     * Reports the helper's consumption to the server, with responseCode carrying the billing
     * response as a string. Server code 1 shows success, finishes, and passes the order, signature
     * and original JSON to the billing callback. Any other code passes that code with null args.
     * Transport failures retry the same way as save(), but fall back to dialog type 2 and keep
     * responseCode.
     */
    private void consume(final Purchase purchase, final int retry, final String responseCode){
        LogUtil.d(TAG, "consume:" +retry);
        GooglePlayConsumeSession googlePlayConsumeSession = new GooglePlayConsumeSession(purchase, responseCode);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                // Dismissed before any branch; a retry shows it again further down.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (httpResult.isSuccess()) {
                    HttpSession httpSession =httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    LogUtil.d(TAG, "consume:" + response.getCode() + ";" + response.getMessage());
                    String action = "action.payment";
                    if(response.getCode() == 1){
                        Toast.makeText(getContext(), Res.getString("payment_ok"),
                                Toast.LENGTH_SHORT).show();
                        // The activity finishes before the callback runs; the callback args come
                        // from the cache and the purchase, not from the page.
                        getActivity().finish();

                        String[] args = {DataCache.getInstance().importParams.order,
                                purchase.getSignature(), purchase.getOriginalJson()};
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
                    }else {
                        DataCache.getInstance().importParams.billingCallback.onCallback(response.getCode(), action, null);
                        Toast.makeText(getContext(), response.getMessage() + "(consume session)",
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();

                    }

                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {

                        alertMailDialog(purchase, 2, responseCode);
                    } else {

                        if(retry > 1){
                            consume(purchase, retry - 1, responseCode);
                        }else {
                            alertMailDialog(purchase, 2, responseCode);
                        }
                    }

                }
            }
        });
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        httpApp.request(googlePlayConsumeSession);
    }

    private Purchase purchase;
    private int type;
    /**
     * Overload for the save path and onActivityResult, where there is no billing response to
     * forward.
     */
    private void alertMailDialog(Purchase purchase, int type){
        alertMailDialog(purchase, type, "");
    }
    /**
     * Stores purchase and type in fields so onActivityResult can reopen the same dialog after the
     * mail app returns. The dialog cannot be cancelled, so the user must pick retry or support
     * mail. Retry starts a fresh round with MAX_RETRY: type 1 runs save() and type 2 runs
     * consume() with the saved responseCode.
     */
    private void alertMailDialog(final Purchase purchase, final int type, final String responseCode){
        this.purchase = purchase;
        this.type = type;
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(Res.getString("payment_alert_message"));
        dialog.setPositiveButton(Res.getString("payment_alert_try"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type == 1){
                    save(purchase, MAX_RETRY);
                }else if(type == 2){
                    consume(purchase, MAX_RETRY, responseCode);
                }
            }
        });
        dialog.setNegativeButton(Res.getString("payment_alert_service"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The mail body pairs each resource label with the Google order id, developer
                // payload, account id, server id and purchase time, then adds the closing text.
                StringBuilder builder = new StringBuilder();
                builder.append(Res.getString("payment_alert_service_text_google"));
                builder.append(purchase.getOrderId() + "\n");
                builder.append(Res.getString("payment_alert_service_text_snail"));
                builder.append(purchase.getDeveloperPayload() + "\n");
                builder.append(Res.getString("payment_alert_service_text_account"));
                builder.append(AccountManager.getCurrentAccount().getAid() + "\n");
                builder.append(Res.getString("payment_alert_service_text_server"));
                builder.append(DataCache.getInstance().serverId + "\n");
                builder.append(Res.getString("payment_alert_service_text_time"));
                // getPurchaseTime is epoch milliseconds; it is shown to the minute in the device's
                // default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String time = sdf.format(new Date(purchase.getPurchaseTime()));
                builder.append(time + "\n");

                String title = Res.getString("payment_alert_service_title");
                builder.append(Res.getString("payment_alert_service_text"));

                try {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{Res.getString("config_service")});
                    it.putExtra(Intent.EXTRA_SUBJECT, title);
                    it.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    it.setType("text/plain");
                    // Started from the activity with MAIL_REQUEST_CODE so the outcome reaches
                    // onActivityResult. If no activity accepts ACTION_SEND, the exception leads to
                    // the error toast.
                    getActivity().startActivityForResult(it, MAIL_REQUEST_CODE);

                    LogUtil.d(TAG, "alertGooglePlay:Mail:" + builder.toString());
                } catch (Exception e) {
                    Toast.makeText(getContext(), Res.getString("service_text_email_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // While the activity is finishing, the dialog is skipped and the matching request is
        // retried at once with a fresh MAX_RETRY.
        if(getActivity().isFinishing()){
            if(type == 1){
                save(purchase, MAX_RETRY);
            }else if(type == 2){
                consume(purchase, MAX_RETRY, responseCode);
            }
        }else {
            dialog.show();
        }
    }

    /**
     * Packs order number, account id, role id, server id and role name into JSON and
     * Base64-encodes it with DEFAULT flags, which wrap lines and end with a newline. If building
     * the JSON throws, the empty string is encoded. getBytes uses the platform default charset.
     */
    private String getSubsDeveloperPayload(){
        String developerPayloadStr = "";
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderNo", DataCache.getInstance().importParams.order);
            jsonObject.put("aid", AccountManager.getCurrentAccount().getAid());
            jsonObject.put("roleId", DataCache.getInstance().roleId);
            jsonObject.put("serverId", DataCache.getInstance().serverId);
            jsonObject.put("roleName", DataCache.getInstance().roleName);
            developerPayloadStr = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return Base64.encodeToString(developerPayloadStr.getBytes(), Base64.DEFAULT);
    }


    /**
     * A failure finishes the page, with a toast only for user cancellation. A success is routed by
     * payType; a payType matching neither case does nothing further.
     */
    private class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener{
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {

            LogUtil.d(TAG, "PurchaseFinished#" + result);
            if (result.isFailure()) {
                // Handle error
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    Toast.makeText(getContext(), "PurchaseFinished USER CANCEL",
                            Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
            }
            else {
                LogUtil.d(TAG, "Purchase#:" + purchase);
                switch (payType){
                    case PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY:
                        // A one-time product goes through server save, then helper consume, then
                        // server consume.
                        save(purchase, MAX_RETRY);
                        break;

                    // The subscription path skips save and consume; requestSubs gets the purchase
                    // and product id, and its callbacks finish the page and notify the billing
                    // callback.
                    case PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY_SUB:
                        // Google subscription process
                        GoogleApiService.requestSubs(getContext(),
                                purchase,
                                DataCache.getInstance().importParams.productId,
                                new GoogleApiService.GoogleSubsCallback() {
                                    @Override
                                    public void onSuccess() {
                                        getActivity().finish();
                                        Toast.makeText(getContext(), Res.getString("payment_ok"),
                                                Toast.LENGTH_SHORT).show();
                                        String[] args = {DataCache.getInstance().importParams.order,
                                                purchase.getSignature(), purchase.getOriginalJson()};
                                        DataCache.getInstance().importParams.billingCallback.onCallback(1,
                                                "action.payment", args);
                                    }

                                    @Override
                                    public void onFail(GoogleSubsResponse response) {
                                        getActivity().finish();
                                        // A null response finishes the page without calling the
                                        // billing callback or showing a toast.
                                        if(response != null){
                                            DataCache.getInstance().importParams.billingCallback.onCallback(
                                                    response.getCode(), "action.payment", null
                                            );
                                            Toast.makeText(getContext(), response.getMessage() + "(requestSubs)",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        );
                        break;
                }
            }
        }
    }

    /**
     * A failed query ends the page. On success, the purchase for the cached product id decides
     * whether a one-time product is saved or bought; subscriptions always launch a new flow.
     */
    private class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener{
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            LogUtil.d(TAG, "QueryFinished#" + result);
            if (result.isFailure()) {
                //Handle query error
                Toast.makeText(getContext(), "Query Inventory fail",
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }else {
                Purchase purchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
                switch (payType) {
                    case PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY:
                        // A purchase of this product still in the inventory is sent to save()
                        // again instead of being bought anew.
                        if (purchase != null) {
                            LogUtil.d(TAG, "Purchase#" + purchase);
                            save(purchase, MAX_RETRY);
                        } else {
                            try {
                                // One-time purchases carry the plain order number as developer
                                // payload; subscriptions use getSubsDeveloperPayload() instead.
                                mHelper.launchPurchaseFlow(GooglePlayPage.this.getActivity(),
                                        DataCache.getInstance().importParams.productId,
                                        RC_REQUEST,
                                        new MyOnIabPurchaseFinishedListener(),
                                        DataCache.getInstance().importParams.order
                                );
                            } catch (IabHelper.IabAsyncInProgressException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY_SUB:
                        try {
                            mHelper.launchSubscriptionPurchaseFlow(GooglePlayPage.this.getActivity(),
                                    DataCache.getInstance().importParams.productId,
                                    RC_REQUEST,
                                    new MyOnIabPurchaseFinishedListener(),
                                    getSubsDeveloperPayload());
                        } catch (IabHelper.IabAsyncInProgressException ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * On success it moves on to the inventory query. On failure it finishes the activity, first
     * opening sync settings and a no-account toast when billing is unavailable.
     */
    private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener{
        @Override
        public void onIabSetupFinished(IabResult result){
            LogUtil.d(TAG, "SetupFinished#" + result);
            if (result.isFailure()) {
                // Handle failure
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
                    // Opened so the user can add an account before trying again; the activity
                    // still finishes right after.
                    Intent intent = new Intent("android.settings.SYNC_SETTINGS");
                    getActivity().startActivity(intent);
                    Toast.makeText(getContext(), Res.getString("payment_no_google_account"),
                            Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
            }else {
                //IAB is fully set up. Now,let's get an inventory of stuff we own.
                try {
                    mHelper.queryInventoryAsync(new MyQueryInventoryFinishedListener());
                } catch (IabHelper.IabAsyncInProgressException ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * A successful consume hands off to consume() with the billing response; failures are handled
     * by response code below.
     */
    private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener{
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result){

            LogUtil.d(TAG, "Consumption finished. Purchase: " + purchase + ",result: " + result);
            if (result.isSuccess()) {
                consume(purchase, MAX_RETRY, "" + result.getResponse());
            }
            else {
                // Response 6 is retried on the helper while consumeTries is 1 or 2, so tries go
                // 1→2→3. A third failure with 6 finishes the page with an error toast.
                if(result.getResponse() == 6){
                    if(consumeTries == 1 || consumeTries == 2){
                        consumeTries ++;
                        try {
                            mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                        // Returns so the retry's own listener handles the result and nothing below
                        // runs for this attempt.
                        return;
                    }else {
                        getActivity().finish();
                        Toast.makeText(getContext(),  Res.getString("error") + "IabResult[" + result.getResponse() +"]",
                                Toast.LENGTH_SHORT).show();
                    }

                }else if(result.getResponse() == 8){
                    // Response 8 is reported to the server only when consumeTries is 2, which
                    // means exactly one response-6 retry has happened; otherwise the page ends
                    // with the error toast.
                    if(consumeTries == 2){
                        consume(purchase, MAX_RETRY, "" + result.getResponse());
                    }else {
                        getActivity().finish();
                        Toast.makeText(getContext(),  Res.getString("error") + "IabResult[" + result.getResponse() +"]",
                                Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Every other failure code ends the page and shows the response code in the
                    // toast.
                    getActivity().finish();
                    Toast.makeText(getContext(),  Res.getString("error") + "IabResult[" + result.getResponse() +"]",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }
    };
}
