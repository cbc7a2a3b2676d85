/*
 * Runs Google sign-in through the shared GoogleApiClient taken from GoogleApiService. login sets
 * loginType and launches the sign-in intent; for LOGIN and TEMP_LOGIN on a connected client it
 * signs out first. The host activity must forward results to onActivityResult, which saves the
 * sign-in intent and connects the client. Once connected, connectOk branches on loginType: START
 * only reports the start to the billing callback, and the other types read the account from the
 * saved intent and report it, with non-TEMP types also storing it as the current account.
 * Connection failures show a resolution or error dialog, except in AUTO_LOGIN, which goes to
 * LoginMainPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.utils.LogUtil;

public class LoginGoogle {
    private static final String      TAG             = "@CyroRel." + LoginGoogle.class.getSimpleName();
    /**
     * Request code of the sign-in intent; only its result carries the signed-in account.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code of resolution and error dialogs; their OK only lets the client connect again.
     */
    private static final int RC_RESOLVE = 9002;
    /**
     * Public values for loginType, passed in by callers of login.
     */
    public static final byte TYPE_START              = 0;
    public static final byte TYPE_LOGIN              = 1;
    public static final byte TYPE_AUTO_LOGIN         = 2;
    public static final byte TYPE_TEMP_LOGIN         = 3;
    private static LoginGoogle instance;
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    /**
     * Stays -1 until login runs. It then decides how connection failures and cancels are handled
     * and which branch connectOk takes.
     */
    private int loginType = -1;
    /**
     * Saved from an OK RC_SIGN_IN result and decoded by getProfileInformation; an OK from
     * RC_RESOLVE leaves the earlier intent in place.
     */
    private Intent resultIntent;

    /**
     * Registered with GoogleApiService by init and receives the outcome of connect calls on the
     * client.
     */
    private GoogleApiService.Callback callback = new GoogleApiService.Callback() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // AUTO_LOGIN shows no dialog: it clears the account and forwards to LoginMainPage,
            // which needs the host to be a BillingActivity.
            if(loginType != TYPE_AUTO_LOGIN) {
                if (!connectionResult.hasResolution()) {
                    Log.d(TAG, "GooglePlayServices Error");
                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    // The error dialog also uses RC_RESOLVE, so an OK from it leads through
                    // onActivityResult back to connect.
                    Dialog errorDialog = availability.getErrorDialog(getActivity(), connectionResult.getErrorCode(), RC_RESOLVE, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling gives up whatever loginType is: a BillingActivity host is
                            // closed and the game gets a failed action.start.
                            if (getActivity().getClass().getName().equals(BillingActivity.class.getName())) {
                                getActivity().finish();
                            }
                            String action = "action.start";
                            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
                        }
                    });
                    // A finishing activity can no longer host the dialog, so it is not shown then.
                    if (!getActivity().isFinishing()) {
                        errorDialog.show();
                    }
                } else {
                    try {
                        Log.d(TAG, "open Google Login UI");
                        // The resolution screen reports back through onActivityResult with
                        // RC_RESOLVE; an OK there reconnects.
                        connectionResult.startResolutionForResult(getActivity(), RC_RESOLVE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "", e);
                        // A launch that fails is handled like a cancelled resolution, so START
                        // still finishes the activity and reports failure.
                        onActivityResult(RC_RESOLVE, Activity.RESULT_CANCELED, null);
                    }
                }
            } else {
                AccountManager.clearCurrentAccount();
                ((BillingActivity)getActivity()).forward(LoginMainPage.class);
            }
        }

        @Override
        public void onConnected(Bundle bundle) {
            connectOk();
        }
    };

    public static LoginGoogle getInstance() {
        if (instance == null) {
            instance = new LoginGoogle();
        }
        return instance;
    }

    private LoginGoogle() {
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Must run before login. Without a client from GoogleApiService, no callback is set and login
     * only logs.
     */
    public void init(Context context) {
        this.context = context;
        mGoogleApiClient = GoogleApiService.getGoogleApiClient();
        if(mGoogleApiClient == null) {
            Log.d(TAG, "GoogleApiClient is null");
        } else {
            GoogleApiService.setCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + resultCode + ");");
        // The intent is logged only in sandbox builds; it may be null.
        if(DataCache.getInstance().isSandbox) {
            Log.d(TAG, "intent:" + intent);
        }
        // Other request codes are ignored, so the host can pass every result here.
        if (requestCode == RC_SIGN_IN || requestCode == RC_RESOLVE) {
            if (resultCode == Activity.RESULT_OK) {
                //Login success
                if (requestCode == RC_SIGN_IN) {
                    resultIntent = intent;
                }
                connect();
            } else {
                // In START the activity finishes before the failed action.start is reported; for
                // other types a cancel ends the attempt without any report.
                if(loginType == TYPE_START) {
                    getActivity().finish();
                    String action = "action.start";
                    DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
                }
            }
        }
    }

    /**
     * The type is saved before the client check, so it is set even when the client is null and
     * nothing starts.
     */
    public void login(int loginType) {
        this.loginType = loginType;
        if (mGoogleApiClient == null) {
            LogUtil.d(TAG, "GoogleApiClient is null,check your log,maybe server_client_id is null");
        } else if(loginType == TYPE_LOGIN || loginType == TYPE_TEMP_LOGIN) {
            // A connected client may still hold the previous account, so LOGIN and TEMP_LOGIN sign
            // out first; the sign-in intent then opens from signOut's callback.
            if (mGoogleApiClient.isConnected()) {
                signOut();
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        } else {
            // START, AUTO_LOGIN and any other type open sign-in at once, without signing out.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // The intent opens whatever status the sign-out returns.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                }
        );
    }

    /**
     * Signs out without disconnecting the client or telling the game; the result is only logged.
     */
    public void logout() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        LogUtil.e(TAG, "google signout");
                    }
                }
        );
    }

    private void connect() {
        // An already connected client goes straight to connectOk, so the flow continues without
        // waiting for a connection callback.
        if (mGoogleApiClient.isConnected()) {
            connectOk();
        } else {
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    private void connectOk() {
        // START needs no profile: the game only hears that the start succeeded, with no params.
        if(loginType == TYPE_START) {
            if (getActivity().getClass().getName().equals(BillingActivity.class.getName())) {
                getActivity().finish();
            }
            String action = "action.start";
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, null);
        } else if(loginType == TYPE_TEMP_LOGIN) {
            getProfileInformation();
        } else {
            if (getActivity().getClass().getName().equals(BillingActivity.class.getName())) {
                getActivity().finish();
            }
            getProfileInformation();
        }
    }

    private void getProfileInformation() {
        // Decodes the intent saved by onActivityResult; an unsuccessful result reports nothing to
        // the game.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(resultIntent);
        if (result.isSuccess()) {
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            // The user name is the name of the Android account behind the sign-in, not a display
            // name.
            String userName = signInAccount.getAccount().name;
            String email = signInAccount.getEmail();
            String userId = signInAccount.getId();
            String token = signInAccount.getIdToken();

            String accountName = "AccountName:" + signInAccount.getAccount().name + "\n";
            String userEmail = "Email:" + email + "\n";
            String userID = "Id:" + signInAccount.getId() + "\n";

            Log.d(TAG, accountName + userEmail + userID);
            if(loginType == TYPE_TEMP_LOGIN) {
                String action = "action.login";
                // Four params: {"type.google", name, id, ID token}. TEMP_LOGIN leaves the current
                // account and DataCache unchanged.
                String[] params = new String[]{"type.google", userName, userId, token};
                DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
            } else {
                Account account = new Account();
                account.setType("type.google");
                AccountManager.setCurrentAccount(account);
                BlackDialogAccount blackAccount = new BlackDialogAccount();
                blackAccount.account = account;
                blackAccount.userName = userName;
                blackAccount.userId = userId;
                blackAccount.token = token;
                DataCache.getInstance().blackDialogAccount = blackAccount;

                Log.d(TAG, "login google success_onPostExecute,account_type:" + account.getType());

                String action = "action.login";
                String[] params = new String[]{blackAccount.account.getType(), blackAccount.userName, blackAccount.userId, blackAccount.token};
                // In this class only this path checks importParams and billingCallback for null;
                // without them the account is still stored, but the game is not told.
                if(DataCache.getInstance().importParams != null && DataCache.getInstance().importParams.billingCallback != null) {
                    DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
                } else {
                    Log.d(TAG, "importParams or billingCallback is null");
                }
            }
        }
    }
}
