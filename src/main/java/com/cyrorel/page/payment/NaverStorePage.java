/*
 * Handles an in-app purchase through NIAPHelper, then records and consumes it on the server.
 * onCreate builds the helper with a public key from resources and initializes it. Once
 * initialized, existing purchases are listed: the first is resumed, or else a new payment starts
 * for the product and order in DataCache. A new purchase must pass a local SHA1withRSA check, then
 * save posts it; server code 1 triggers consumeAsync on the store. That success calls consume,
 * whose code 1 shows success and notifies the billing callback. Failures alert through complain
 * and usually finish the activity.
 */
package com.cyrorel.page.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.NaverConsumeSession;
import com.cyrorel.session.payment.NaverSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class NaverStorePage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + NaverStorePage.class.getSimpleName();

    // purchase request id
    private static final int REQUEST_CODE = 888;
    // setup retry count
    private static final int MAX_RETRY = 3;

    /**
     * Shared by save and consume, and each of them installs its own result listener before sending
     * its request.
     */
    private HttpApp httpApp;
    /**
     * Set to null in onDestroy; the callbacks check for null so that results arriving after
     * teardown do nothing.
     */
    private NIAPHelper niapHelper;

    // Create callback for initialize listener.
    private NIAPHelper.OnInitializeFinishedListener myOnInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onSuccess() {
            // Continues the chain only if the helper still exists: initialization leads to listing
            // purchases.
            if (niapHelper != null) {
                niapHelper.getPurchasesAsync(myGetPurchasesListener);
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {
            // For this error the user is sent to install or update the store and the activity is
            // kept open; onRestart re-initializes when the user comes back.
            if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                niapHelper.updateOrInstallAppstore(getActivity());
            } else {
                complain("NIAPHelper initialize failed", error);
            }
        }
    };

    // Create callback for getPurchases listener.
    private NIAPHelper.GetPurchasesListener myGetPurchasesListener = new NIAPHelper.GetPurchasesListener() {
        @Override
        public void onSuccess(List<Purchase> purchases) {
            if (niapHelper != null) {
                // Any existing purchase takes priority over starting a new payment.
                if (purchases.size() > 0) {
                    Log.d(TAG, "purchases.size() > 0");
                    // One pending purchase per page: the shared httpApp runs one request at a time.
                    save(purchases.get(0), 3);
                }
                else {
                    // Starts a new payment for the DataCache product and order, tagged with
                    // REQUEST_CODE so the activity result can be routed back to the helper.
                    niapHelper.requestPayment(getActivity(), DataCache.getInstance().importParams.productId, DataCache.getInstance().importParams.order, REQUEST_CODE, myRequestPaymentListener);
                }
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {
            if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                complain("Purchase signature verification has been failed", error);
            } else if (error == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                complain("getPurchasesListener - Please login NAVER APPSTORE.", error);
            } else {
                complain("getPurchasesAsync failed", error);
            }

            // Every failure branch shows an alert and then finishes the activity.
            getActivity().finish();
        }
    };

    // Create callback for requestPayment listener.
    private NIAPHelper.RequestPaymentListener myRequestPaymentListener = new NIAPHelper.RequestPaymentListener() {
        @Override
        public void onSuccess(Purchase purchase) {
            if (niapHelper != null) {
                // isValidSignature returns false on any exception, so a bad key or badly encoded
                // signature counts as a failed check.
                boolean isSignatureVerified = isValidSignature(purchase);

                if (!isSignatureVerified) {
                    complain("Error has occurred while purchasing. Signature verification failed.");
                    getActivity().finish();
                } else {
                    // A purchase reaches the server only after its signature check succeeds.
                    save(purchase, MAX_RETRY);
                }
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                complain("Purchase signature verification has been failed", errorType);
            } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                complain("There is some problem on NAVER APPSTORE.", errorType);
            } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
                complain("There is some network problem on purchasing. Please retry.", errorType);
            } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                complain("You already owned same product.", errorType);
            } else {
                complain("requestPayment fail", errorType);
            }

            getActivity().finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "Purchase has been canceled.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };

    // Create callback for consumeAsync listener.
    private NIAPHelper.ConsumeListener myConsumeListener = new NIAPHelper.ConsumeListener() {
        @Override
        public void onSuccess(final Purchase purchase) {
            // The store has consumed the purchase, so the server is now told, with MAX_RETRY
            // attempts.
            consume(purchase, MAX_RETRY);
        }

        @Override
        public void onFail(NIAPHelperErrorType error) {
            if (error == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
                complain("You don't have product.", error);
            } else {
                complain("consumeAsync failed", error);
            }

            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpApp = new HttpApp(getContext());
        // The same resource key is read again in isValidSignature to check new purchases.
        niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        niapHelper.initialize(myOnInitializeFinishedListener);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (niapHelper == null) {
            niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        }

        if (!niapHelper.isInitialized()) {
            niapHelper.initialize(myOnInitializeFinishedListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (niapHelper != null) {
            // NIAPHelper 종료
            niapHelper.terminate();
            // Clearing the field makes pending callbacks and onActivityResult skip their work.
            niapHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NIAPHelper에서의 activity에서 수신된 결과를 전달.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // After onDestroy there is no helper to route the result to, so it is ignored.
        if (niapHelper == null) return;

        // handleActivityResult returns false for results that are not its own, and those are
        // handed to the superclass.
        if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the purchase to the server. Code 1 leads to store consumption, another code shows the
     * server's message and finishes, and CANCEL finishes without retrying. Any other HTTP error
     * retries while times > 1, so a count of 3 gives at most three requests.
     */
    private void save(final Purchase purchase, final int times) {
        Log.d(TAG, "save:" + times);
        NaverSaveSession naverSaveSession = new NaverSaveSession(purchase);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    if (response.getCode() == 1) {
                        // The store consumption is started only after the server has accepted the
                        // save.
                        niapHelper.consumeAsync(purchase, myConsumeListener);
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                    getActivity().finish();
                } else if (times > 1) {
                    save(purchase, times - 1);
                } else {
                    getActivity().finish();
                }
            }
        });
        httpApp.request(naverSaveSession);
    }

    /**
     * Confirms the consumed purchase on the server, with the same CANCEL and retry rules as save;
     * a count of 3 allows up to three requests.
     */
    private void consume(final Purchase purchase, final int times) {
        Log.d(TAG, "consume:" + times);
        NaverConsumeSession naverConsumeSession = new NaverConsumeSession(purchase);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        // The activity is finished before the billing callback runs, and the
                        // callback still receives status 1, "action.payment" and the order id.
                        getActivity().finish();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                    getActivity().finish();
                } else if (times > 1) {
                    consume(purchase, times - 1);
                } else {
                    getActivity().finish();
                }
            }
        });
        httpApp.request(naverConsumeSession);
    }

    private void complain(String message) {
        // The suffix is appended in both overloads, but only this one adds the "Error: " prefix
        // before alerting.
        message += " error has occurred";
        Log.e(TAG, message);
        alert("Error: " + message);
    }

    private void complain(String message, NIAPHelperErrorType error) {
        // The message shows the helper's error code and details so the alert and the log identify
        // the failure.
        message += " error has occurred \ncode : " + error.getErrorCode() + ", details : " + error.getErrorDetails();
        Log.e(TAG, message);
        alert(message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setMessage(message);
        // A null listener is allowed: the OK button just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    private boolean isValidSignature(Purchase purchase) {
        // Starts false, so any exception below leaves the result as failed verification.
        boolean verify = false;
        try {
            String signatureStr = purchase.getSignature();
            // The signature covers the purchase's original JSON text, which is hashed as bytes in
            // the platform default charset.
            String signedDataStr = purchase.getOriginalPurchaseAsJsonText();
            PublicKey publicKey = generatePublicKey(ResUtil.getString("naver_public_key"));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(signedDataStr.getBytes());
            // The signature string is Base64 text; a malformed value throws
            // IllegalArgumentException, which the catch below turns into false.
            byte[] signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT);
            verify = signature.verify(signatureBytes);

            Log.d(TAG, "Signature Veryfied - " + verify);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return verify;
    }

    private PublicKey generatePublicKey(String encodedPublicKeyString)
            throws Exception {
        // The key string is expected to be Base64 of an X.509 SubjectPublicKeyInfo encoding, which
        // is what X509EncodedKeySpec accepts.
        byte[] publicKeyBytes = Base64.decode(encodedPublicKeyString,
                Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509KeySpec);
        } catch (GeneralSecurityException e) {
            // Wraps key-creation errors in a generic Exception, which isValidSignature catches and
            // treats as a failed check.
            throw new Exception("Fail to create public RSA key.", e);
        }
    }
}
