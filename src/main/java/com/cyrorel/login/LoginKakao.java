/*
 * Signs in with a Kakao session and reports the outcomes to the game's billing callback kept in
 * DataCache. login adds a SessionCallback and tries to open the stored session, falling back to
 * KakaoLoginLogic's login screen. An opened session triggers requestMe, which signs up an unknown
 * user and retries, then builds the account, stores it in AccountManager and DataCache and reports
 * action.login. loginChange logs out and, after a delayed handler message, opens a new session
 * with a Kakao account. The host activity must forward results to onActivityResult so the session
 * can finish opening.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.kakao.KakaoLoginLogic;

/**
 * Singleton wrapping Kakao session login. Each login attempt adds a fresh SessionCallback, which
 * is removed again when the profile request ends, on success or failure, or when the next attempt
 * starts.
 */
public class LoginKakao {
    private static final String TAG = "@CyroRel." + LoginKakao.class.getSimpleName();
    private static LoginKakao instance;
    /**
     * Set by init; cast to Activity for the login screen, finishing and toasts, so it has to be
     * the host activity.
     */
    private Context context;
    /**
     * Latest SessionCallback added to the session. removeCallback detaches it but keeps the
     * reference in this field.
     */
    private SessionCallback callback;

    public static LoginKakao getInstance() {
        if (instance == null) {
            instance = new LoginKakao();
        }
        return instance;
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Also initialises AccountManager with this context and detaches any callback left from an
     * earlier attempt; no callback is added here, since login does that.
     */
    public void init(Context context) {
        this.context = context;
        AccountManager.initAccountManager(getContext());
        removeCallback();
        Log.d(TAG, "Kakao addCallback");
    }

    public void login() {
        // Only the latest callback is kept in the field, so an earlier one still registered is
        // removed before it is replaced.
        removeCallback();
        callback = new SessionCallback();
        Session.getCurrentSession().addCallback(callback);
        // When the stored session cannot be reopened, KakaoLoginLogic shows the login screen;
        // otherwise the callback just added reports the open.
        if (!Session.getCurrentSession().checkAndImplicitOpen()) {
            KakaoLoginLogic.getInstance().login(getActivity());
        }
    }

    public void loginChange() {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.d(TAG,"Kakao onCompleteLogout2loginChange");
                // reopen the session after a short delay
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this instance, so
     * that thread must have one. Each message, whatever its what, starts a fresh attempt.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeCallback();
            callback = new SessionCallback();
            Session.getCurrentSession().addCallback(callback);
            // Unlike login, this opens the session directly with a Kakao account instead of trying
            // the stored session first.
            Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, getActivity());
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the session does not handle fall through with no other handling.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * On a not-signed-up user, signs them up and calls requestMe again. Every failure path removes
     * the session callback and reports a failed login to the billing callback.
     */
    protected void requestMe() {
        GameAPI.requestMe(new MeResponseCallback() {

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d(TAG,"Kakao requestMe-onFailure error:"+errorResult);
                loginFail();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG,"Kakao requestMe-onSessionClosed errorResult:"+errorResult.toString());
                loginFail();
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(TAG, "Kakao requestMe-onSuccess UserProfile--" + "name: " + userProfile.getNickname() + " id: " + userProfile.getId());
                loginSuccess(Session.getCurrentSession().getAccessToken(), userProfile);
            }

            @Override
            public void onNotSignedUp() {
                GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onSessionClosed");
                        loginFail();
                    }

                    @Override
                    public void onNotSignedUp() {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onNotSignedUp");
                        loginFail();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onFailure");
                        // Only this failure also shows the server's error message to the user
                        // before reporting.
                        Toast.makeText(getActivity(), errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        loginFail();
                    }

                    @Override
                    public void onSuccess(Long result) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onSuccess");
                        // After a successful sign-up the profile request runs again from the
                        // start, reaching onSuccess or another failure path.
                        requestMe();
                    }
                }, null);
            }
        });
    }

    /**
     * Session events for one attempt: an open leads to requestMe, and a failed open leads to
     * loginFail.
     */
    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            Log.d(TAG, "Kakao onSessionOpened");
            requestMe();
            // The activity finishes right after the profile request starts; the result reaches the
            // game through the billing callback, not through this activity.
            getActivity().finish();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A failed open finishes the activity even without an exception, and the failure is
            // reported to the billing callback.
            if (exception != null) {
                Log.d(TAG, "Kakao onSessionOpenFailed");
                Logger.e(exception);
            }
            getActivity().finish();
            loginFail();
        }
    }

    // The host activity is already finished, so the game is told the login ended without a user.
    private void loginFail() {
        // Detaching first means this callback hears no further session events for the ended
        // attempt.
        removeCallback();
        DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
    }

    /**
     * Does nothing before the first login; later calls try to remove the same callback again,
     * because the field is never cleared.
     */
    public void removeCallback() {
        if(callback != null) {
            Log.d(TAG, "Kakao removeCallback");
            Session.getCurrentSession().removeCallback(callback);
        }
    }

    /**
     * Reports action.unlink with code 1 on success and 0 otherwise.
     */
    public void unlink() {
        Log.d(TAG, "Kakao unlink");
        GameAPI.requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String action = "action.unlink";
                // Status and code become strings after type.kakao; for example, status 500 with
                // code -1 gives {"type.kakao", "500", "-1", message}.
                String[] params = new String[]{"type.kakao", errorResult.getHttpStatus() + "", errorResult.getErrorCode() + "", errorResult.getErrorMessage()};
                DataCache.getInstance().importParams.billingCallback.onCallback(0, action, params);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                String action = "action.unlink";
                String[] params = new String[]{"type.kakao", errorResult.getHttpStatus() + "", errorResult.getErrorCode() + "", errorResult.getErrorMessage()};
                DataCache.getInstance().importParams.billingCallback.onCallback(0, action, params);
            }

            @Override
            public void onNotSignedUp() {
                String action = "action.unlink";
                String[] params = new String[]{"type.kakao"};
                DataCache.getInstance().importParams.billingCallback.onCallback(0, action, params);
            }

            @Override
            public void onSuccess(Long result) {
                String action = "action.unlink";
                String[] params = new String[]{"type.kakao"};
                DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
            }
        });
    }

    public void logout() {
        Log.d(TAG, "Kakao logout");
        // Reports action.logout only once the logout completes, and always with code 1.
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                String action = "action.logout";
                String[] params = new String[]{"type.kakao"};
                DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
            }
        });
    }

    /**
     * The token is the session's access token, read at the moment the profile arrives.
     */
    private void loginSuccess(String token, UserProfile userProfile) {
        Log.d(TAG, "kakao userName=" + userProfile.getNickname());
        Log.d(TAG, "kakao userId=" + userProfile.getId());
        Account account = new Account();
        account.setType("type.kakao");
        AccountManager.setCurrentAccount(account);
        BlackDialogAccount blackAccount = new BlackDialogAccount();
        blackAccount.account = account;
        blackAccount.userName = userProfile.getNickname();
        // The numeric id is turned into a string by concatenation; for example, 12345 becomes
        // "12345".
        blackAccount.userId = "" + userProfile.getId();
        blackAccount.token = token;
        blackAccount.thumbnailImagePath = userProfile.getThumbnailImagePath();
        blackAccount.profileImagePath = userProfile.getProfileImagePath();
        DataCache.getInstance().blackDialogAccount = blackAccount;
        String action = "action.login";
        // Six params in order: type, nickname, id, access token, thumbnail path and profile image
        // path.
        String[] params = new String[]{blackAccount.account.getType(),
                blackAccount.userName,
                blackAccount.userId,
                blackAccount.token,
                blackAccount.thumbnailImagePath,
                blackAccount.profileImagePath};
        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
        // The callback is removed only after the report, which ends this attempt's session
        // listening.
        removeCallback();
    }

}
