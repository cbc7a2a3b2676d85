/*
 * Runs Facebook login through one shared instance. init registers a single callback with the SDK's
 * LoginManager. login and start clear the current account, log out of the SDK and open the login
 * screen asking for public_profile; the result the host activity forwards to onActivityResult
 * reaches that callback. A success leads to a Graph request for the user's name and business
 * token, and its answer builds the account stored in AccountManager and DataCache. loginType, set
 * before each attempt, decides the end: START reports to the game's billing callback, while any
 * other value moves the host to BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFacebook {
    private static final      String TAG             = "@CyroRel." + LoginFacebook.class.getSimpleName();
    /**
     * Values stored in loginType; TYPE_AUTO_LOGIN is never assigned in this class, since autoLogin
     * leaves loginType as it was.
     */
    private static final byte TYPE_START              = 0;
    private static final byte TYPE_LOGIN              = 1;
    private static final byte TYPE_AUTO_LOGIN              = 2;
    /**
     * Created on the first getInstance call and held in a static field, so context and loginType
     * carry over from one login to the next.
     */
    private static LoginFacebook instance;
    /**
     * Set only by an init that finds an app id. It is cast to Activity to launch login and to
     * IPageManager to change pages, so it has to be a host activity that implements IPageManager.
     */
    private Context context;
    /**
     * Null until a successful init; onActivityResult dereferences it, so init must come first.
     */
    private CallbackManager callbackManager;
    /**
     * Any value other than TYPE_START, including this initial -1, makes a success forward to
     * BlackDialogPage and a failure only log.
     */
    private int loginType = -1;
    /**
     * One callback object is registered in init; every login started through LoginManager ends
     * here once onActivityResult forwards the result. Cancel and error only log, except in START
     * mode, where the billing callback gets a failed login.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "login facebook success");
            AccessToken accessToken = loginResult.getAccessToken();
            Log.d(TAG,"callback onSuccess , accessToken.isExpired(): "+accessToken.isExpired());
            // The SDK login is complete here, but the account is built only once the Graph request
            // for the profile answers.
            requestGraph(accessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG,"login facebook cancel");
            loginFail();
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d(TAG,"login facebook error");
            Log.w(TAG,exception);
            loginFail();
        }
    };

    /**
     * Lazily creates the one instance; the private constructor leaves every field at its default
     * until init runs.
     */
    public static LoginFacebook getInstance() {
        if (instance == null) {
            instance = new LoginFacebook();
        }
        return instance;
    }

    private LoginFacebook() {
    }

    private Context getContext() {
        return context;
    }

    protected Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Returns false and changes nothing when the facebook_app_id resource is missing or empty, or
     * when its lookup throws; the empty catch turns a lookup failure into that same false.
     */
    public boolean init(Context context) {
        String facebookAppId = null;
        try {
            facebookAppId = ResUtil.getString("facebook_app_id");
        }catch (Exception e){}
        Log.d(TAG, "facebook_app_id=" + facebookAppId);
        boolean initOk = false;
        if(!TextUtils.isEmpty(facebookAppId)) {
            initOk = true;
            this.context = context;
            // The same CallbackManager has to receive onActivityResult later, since it is what
            // hands login results to callback.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,callback);
        }
        return initOk;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode) + ");");
        // Every result is passed on whatever its request code; the callback manager acts only on
        // those belonging to Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        loginType = TYPE_LOGIN;
        // Clearing the local account and logging out of the SDK first means the attempt does not
        // start from an earlier session's token.
        AccountManager.clearCurrentAccount();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
    }

    public void start() {
        // Same steps as login; only loginType differs, and it routes the outcome to the billing
        // callback instead of a page.
        loginType = TYPE_START;
        AccountManager.clearCurrentAccount();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
    }

    public void autoLogin() {
        // Reuses the token the SDK still holds. loginType is not set here, so the last login or
        // start call decides where the result goes.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null && !accessToken.isExpired()) {
            Log.d(TAG,"autoLogin , accessToken.isExpired(): "+accessToken.isExpired());
            requestGraph(accessToken);
        } else {
            // No usable token, and none will come by itself: the login UI gets one, and callback
            // handles its result.
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
        }
    }

    private void requestGraph(final AccessToken accessToken){
        // A non-cancelable loading dialog; the Graph callback dismisses it first, whatever the
        // response holds.
        final Dialog dialog = DialogUtil.createLoadDialog(context);
        dialog.setCancelable(false);
        dialog.show();
        Bundle params = new Bundle();
        params.putString("fields", "id,name,token_for_business");
        GraphRequest.Callback graphCallBack = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    String userName = "";
                    String tokenBusiness = "";
                    JSONObject object = response.getJSONObject();
                    // A null body, for example from a failed request, still counts as a login,
                    // with empty name and business token; so does a body missing either field.
                    if (object != null) {
                        Log.d(TAG, object.toString());
                        userName = object.optString("name");
                        tokenBusiness = object.optString("token_for_business");
                    } else {
                        Log.d(TAG, "GraphResponse.getJSONObject() is null, name and tokenBusiness is null");
                    }
                    // The user id and token come from the access token, not from the Graph body,
                    // so they are filled even when the body is null.
                    String userId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    loginSuccess(userName, userId, token, tokenBusiness);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Asks the Graph API for the me node with the three fields set above; the answer arrives
        // asynchronously in graphCallBack.
        GraphRequest req = new GraphRequest(accessToken, "me", params, null, graphCallBack);
        req.executeAsync();
    }

    // In START mode no page waits for the user, so the game is told the login failed.
    private void loginFail() {
        if(loginType == TYPE_START) {
            // Code 0 with action.login and no params is the failure report; a success uses code 1
            // with a params array.
            DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
        }
    }

    private void loginSuccess(String userName, String userId, String token, String tokenBusiness) {
        Log.d(TAG, "facebook userName=" + userName);
        Log.d(TAG, "facebook userId=" + userId);
        Log.d(TAG, "facebook tokenBusiness=" + tokenBusiness);
        Account account = new Account();
        account.setType("type.facebook");
        AccountManager.setCurrentAccount(account);
        BlackDialogAccount blackAccount = new BlackDialogAccount();
        blackAccount.account = account;
        blackAccount.userName = userName;
        blackAccount.userId = userId;
        blackAccount.token = token;
        blackAccount.tokenBusiness = tokenBusiness;
        // Stored in DataCache, replacing any profile kept there from an earlier login.
        DataCache.getInstance().blackDialogAccount = blackAccount;
        if(loginType == TYPE_START) {
            String action = "action.login";
            // Five entries in fixed order: account type, name, user id, access token and business
            // token. For example, a null Graph body gives {"type.facebook", "", userId, token,
            // ""}.
            String[] params = new String[]{blackAccount.account.getType(), blackAccount.userName, blackAccount.userId, blackAccount.token, blackAccount.tokenBusiness};
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
        } else {
            ((IPageManager)getContext()).forward(BlackDialogPage.class);
            ((IPageManager)getContext()).clearAllPageStack();
        }
    }
}
