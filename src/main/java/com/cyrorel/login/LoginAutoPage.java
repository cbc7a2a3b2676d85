/*
 * Signs in again with the account stored on the device, without user input. The account's type
 * string picks a provider. Facebook, Google, Amazon, VK and Twitter each start their own login,
 * but only if BillingFunction enables that provider; any other type goes straight to
 * BlackDialogPage. Activity results are sent back to the provider chosen by the same type check.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;

/**
 * 自动登录页面，根据本地存储的帐号信息登录
 *
 */

public class LoginAutoPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + LoginAutoPage.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up here because this page reads the current account at once.
        AccountManager.initAccountManager(getContext());

        Account account = AccountManager.getCurrentAccount();

        if (account.getType().equals("type.facebook")){
            Log.d(TAG, "current account is facebook");
            // If the provider is not enabled, no login starts and no page is opened from here; the
            // same holds for each provider branch below.
            if (BillingFunction.hasLoginFacebook()){
                LoginFacebook.getInstance().init(getContext());
                LoginFacebook.getInstance().autoLogin();
            }
        }
        else if (account.getType().equals("type.google")){
            Log.d(TAG, "current account is google");
            if (BillingFunction.hasLoginGoogle()){
                LoginGoogle.getInstance().init(getContext());
                // Google takes its mode as an argument, and this page passes TYPE_AUTO_LOGIN.
                LoginGoogle.getInstance().login(LoginGoogle.TYPE_AUTO_LOGIN);
            }
        }
        else if (account.getType().equals("type.amazon")){
            Log.d(TAG, "current account is amazon");
            if (BillingFunction.hasLoginAmazon()){
                LoginAmazon.getInstance().init(getContext());
                // LoginAmazon has no auto-login method, so its normal login mode runs, and on
                // success it forwards to BlackDialogPage itself.
                LoginAmazon.getInstance().login();
            }
        }
        else if (account.getType().equals("type.vk")){
            Log.d(TAG, "current account is vk");
            if (BillingFunction.hasLoginVK()) {
                LoginVK.getInstance().init(getContext());
                LoginVK.getInstance().autoLogin();
            }
        }
        else if (account.getType().equals("type.twitter")){
            Log.d(TAG, "current account is twitter");
            if (BillingFunction.hasLoginTwitter()) {
                LoginTwitter.getInstance().init(getContext());
                LoginTwitter.getInstance().autoLogin();
            }
        }
        else {
            // Types with no provider branch, such as "type.common" and "type.random", need no
            // outside sign-in. The account goes to BlackDialogPage through DataCache, and the page
            // stack is cleared.
            DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
            DataCache.getInstance().blackDialogAccount.account = account;

            getPageManager().forward(BlackDialogPage.class);
            getPageManager().clearAllPageStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The stored account is read again to choose which provider gets the result; the Amazon
        // branch passes nothing on.
        AccountManager.initAccountManager(getContext());

        Account account = AccountManager.getCurrentAccount();
        if (account.getType().equals("type.facebook")) {
            LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        else if (account.getType().equals("type.google")) {
            LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        else if(account.getType().equals("type.amazon")){

        }
        else if (account.getType().equals("type.vk")) {
            LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        else if (account.getType().equals("type.twitter")) {
            LoginTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

}
