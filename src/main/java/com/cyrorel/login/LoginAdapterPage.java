/*
 * Sends a login request on to the right page once permissions are granted. onCreate reads the
 * requested state from the page arguments and then chains permission requests. RECORD_AUDIO is
 * asked only when DataCache calls for it, and WRITE_EXTERNAL_STORAGE comes after it; a denial at
 * either step goes back one page. Once storage is allowed, the account store is set up and may be
 * wiped once, and then login or loginChange picks the next page.
 */
package com.cyrorel.login;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.util.PermissionRequest;

public class LoginAdapterPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + LoginAdapterPage.class.getSimpleName();

    /**
     * Argument key read with getInt; its value is expected to be STATE_LOGIN or
     * STATE_LOGIN_CHANGE.
     */
    public static final String STATE = "state";
    public static final byte STATE_LOGIN = 1;       // 登录
    public static final byte STATE_LOGIN_CHANGE = 2;// 切换账号

    /**
     * Stays 0 when the argument is missing, and 0 matches neither branch after the storage grant,
     * so no page is opened.
     */
    private int state;
    private PermissionRequest permissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getPageArgs() != null && getPageArgs().containsKey(STATE)) {
            state = getPageArgs().getInt(STATE);
        }

        permissionRequest = new PermissionRequest(getActivity());
        // When RECORD_AUDIO is asked for, the storage request starts only from its callback, so
        // the two prompts run one after the other.
        if (DataCache.getInstance().isRequestPermission) {
            permissionRequest.startRequest(Manifest.permission.RECORD_AUDIO, 10000, new PermissionRequest.Callback() {
                @Override
                public void onCallback(boolean isAllowed) {
                    if (isAllowed) {
                        requestWriteExternalStorage();
                    } else {
                        getPageManager().backward();
                    }
                }
            });
        } else {
            requestWriteExternalStorage();
        }

    }

    private void requestWriteExternalStorage() {
        permissionRequest.startRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10000, new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean isAllowed) {
                if (isAllowed) {
                    // The account store must be set up before removeAllAccount runs and before
                    // login reads the current account.
                    AccountManager.initAccountManager(getContext());

                    if (DataCache.getInstance().isRemoveAccounts) {
                        Log.d(TAG, "BillingService.removeAllAccounts();");
                        AccountManager.removeAllAccount();
                        // Reset here so the wipe happens once and not on every later pass through
                        // this page.
                        DataCache.getInstance().isRemoveAccounts = false;
                    }

                    if (state == STATE_LOGIN) {
                        login();
                    } else if (state == STATE_LOGIN_CHANGE) {
                        loginChange();
                    }
                } else {
                    getPageManager().backward();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's permission result to PermissionRequest, whose onResponse receives it
        // for the requests started above.
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }

    /**
     * 登录
     */
    private void login() {
        // Three outcomes: with no stored account the user goes to LoginMainPage; a "type.vk"
        // account whose locale country is not "RU" also goes there; any other account goes to
        // LoginAutoPage.
        Account account = AccountManager.getCurrentAccount();
        if (account == null){
            Log.d(TAG, "current account is null");
            getPageManager().forward(LoginMainPage.class, false);
        }
        else if (account.getType().equals("type.vk") && !getActivity().getResources().getConfiguration().locale.getCountry().equals("RU")) {
            getPageManager().forward(LoginMainPage.class, false);
        }
        else {
            getPageManager().forward(LoginAutoPage.class, false);
        }
    }

    /**
     * 切换账号
     */
    private void loginChange() {
        // Only the three listed billing versions get the account-switch page; every other version
        // falls back to LoginMainPage.
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                getPageManager().forward(LoginChangePage.class, false);
                break;
            default:
                getPageManager().forward(LoginMainPage.class, false);
                break;
        }
    }
}
