/*
 * Signs a user in with Login with Amazon in three chained asynchronous steps. It authorizes for
 * the profile and postal_code scopes, fetches the profile for the email and user id, then fetches
 * an access token. A loading dialog covers the profile and token steps. loginType decides where
 * the result goes: start() reports to the host's billing callback, while login() moves the page
 * manager to BlackDialogPage. The fields hold the partial results between steps, so the single
 * instance carries one flow at a time.
 */
package com.cyrorel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.DialogUtil;

public class LoginAmazon {

    private static final String TAG = "@CyroRel." + LoginAmazon.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call; its fields keep state across
     * the asynchronous callbacks.
     */
    private static LoginAmazon instance;
    private static final String[] APP_SCOPE = {"profile", "postal_code"};
    private static final byte TYPE_START = 0;
    private static final byte TYPE_LOGIN = 1;
    private static final byte TYPE_AUTO_LOGIN = 2;


    private Context context;
    private Dialog dialog;
    private Handler handler;

    private AmazonAuthorizationManager mAuthManager;
    /**
     * Set by login or start before authorizing and read when the flow ends; it stays -1 until one
     * of them runs.
     */
    private int loginType = -1;

    private String userName;
    private String userId;
    private String token;

    private LoginAmazon() {}

    public static LoginAmazon getInstance() {
        if (instance == null) {
            instance = new LoginAmazon();
        }
        return instance;
    }

    /**
     * Must run before login or start. It stores the context, builds the loading dialog that cannot
     * be cancelled, and binds the handler to the main looper. In login mode the context is later
     * cast to IPageManager, so it must implement that interface.
     */
    public void init(Context context) {
        this.context = context;
        dialog = DialogUtil.createLoadDialog(getContext());
        dialog.setCancelable(false);
        handler = new Handler(Looper.getMainLooper());
    }

    private void showDialog() {
        // Posted to the main looper so the dialog is shown on the UI thread, whatever thread the
        // SDK callback runs on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private Context getContext() {
        return context;
    }

    /**
     * Same as start, except that success forwards to BlackDialogPage instead of calling the
     * billing callback, and failures in this mode report nothing.
     */
    public void login() {
        loginType = TYPE_LOGIN;
        try {
            Log.d(TAG, "login amazon start");
            // A new manager is made for each flow and kept in mAuthManager, which the listeners
            // use for the profile and token calls.
            mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);
            mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, new AuthorizationListenerImp());
        } catch(IllegalArgumentException e){
            Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist." , e);
        }
    }

    /**
     * Runs the same flow in START mode, where both success and failure go through DataCache's
     * billing callback.
     */
    public void start() {
        loginType = TYPE_START;
        try {
            Log.d(TAG, "login amazon start");
            mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);
            mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, new AuthorizationListenerImp());
        } catch(IllegalArgumentException e){
            Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist." , e);
        }
    }

    private class AuthorizationListenerImp implements AuthorizationListener {

        public void onSuccess(Bundle response) {
            Log.d(TAG, "login amazon success");
            // The dialog appears only after authorization succeeds, and it stays up through the
            // profile and token fetches.
            showDialog();
            mAuthManager.getProfile(new ProfileListener());
        }

        /**
         * Errors and cancels report a failed login in START mode; the dialog was never shown.
         */
        public void onError(AuthError ae) {
            Log.d(TAG, "login amazon error");
            loginFail();
        }

        public void onCancel(Bundle cause) {
            Log.d(TAG, "login amazon cancel");
            loginFail();
        }
    }

    /**
     * Second step: profile fetch. A null profile bundle ends the flow with the dialog dismissed
     * and, in START mode, a failed login reported.
     */
    private class ProfileListener implements APIListener {

        public void onSuccess(Bundle response) {
            Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
            if (profileBundle != null) {
                Log.d(TAG, "amazon get profile success");
                // The profile's email address is used as the user name.
                userName = profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
                userId = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);

                // Third step: the user name and id wait in fields until the token arrives.
                mAuthManager.getToken(APP_SCOPE, new TokenListener());
            }
            else {
                dismissDialog();
                Log.d(TAG, "amazon get profile retrieving");
                loginFail();
            }
        }

        public void onError(AuthError ae) {
            Log.d(TAG, "amazon get profile error");
            dismissDialog();
            loginFail();
        }
    }

    private class TokenListener implements APIListener {

        @Override
        public void onSuccess(Bundle response) {
            Log.d(TAG, "amazon get token success");
            // Bundle.getString returns null when the key is absent, so loginSuccess can receive a
            // null token.
            token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
            dismissDialog();

            loginSuccess(userName, userId, token);
        }

        @Override
        public void onError(AuthError ae) {
            dismissDialog();
            Log.d(TAG, "amazon get token error");
            loginFail();
        }
    }

    /**
     * In START mode no page waits for the user, so the billing callback is told the login failed.
     */
    private void loginFail() {
        // In LOGIN mode nothing is reported, so the calling page is left as it is.
        if (loginType == TYPE_START) {
            DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
        }
    }

    /**
     * 登录成功
     * @param userName 用户名
     * @param userId 用户id
     * @param token
     */
    private void loginSuccess(String userName, String userId, String token){

        Log.d(TAG, "amazon userName="+userName);
        Log.d(TAG, "amazon userId="+userId);
        Log.d(TAG, "amazon token received=" + (token != null));

        // The Account records only the type "type.amazon"; the user name, id and token travel in
        // the BlackDialogAccount stored in DataCache.
        Account account = new Account();
        account.setType("type.amazon");
        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        if (loginType == TYPE_START) {
            String cmd = "action.login";
            // Callback payload order is account type, user name (email), user id, token; status 1
            // marks success, as against 0 in loginFail.
            String[] datas = {
                    blackDialogAccount.account.getType(),
                    blackDialogAccount.userName,
                    blackDialogAccount.userId,
                    blackDialogAccount.token
            };

            DataCache.getInstance().importParams.billingCallback.onCallback(1, cmd, datas);
        }
        else {
            ((IPageManager)getContext()).forward(BlackDialogPage.class);
            ((IPageManager)getContext()).clearAllPageStack();
        }
    }

}
