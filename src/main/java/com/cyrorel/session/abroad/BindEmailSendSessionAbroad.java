/*
 * Asks the server to send an email verification code, posting to authemail.post with type 1, the
 * email, the game id and a language. BindEmailSessionAbroad posts to the same address with type 2
 * and the code the user received. The account value falls back through several sources so that
 * some value is always sent.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 绑定邮箱发送验证码
 */

public class BindEmailSendSessionAbroad extends BillingAbroadHttpSession {

    public BindEmailSendSessionAbroad(String email) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/information/authemail.post", host);
        setAddress(func);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        // Account fallback: a non-empty current account name is used as is; an empty name gives
        // the device UUID; a null name uses blackDialogAccount.userName when present, else the
        // UUID.
        if (AccountManager.getCurrentAccount().getAccount() != null) {
            if (AccountManager.getCurrentAccount().getAccount().equals("")) {
                addBillingPair("account", BillingUtil.getUUID());
            } else {
                addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
            }
        } else if (dataCache.blackDialogAccount != null && dataCache.blackDialogAccount.userName != null) {
            addBillingPair("account", dataCache.blackDialogAccount.userName);
        } else {
            addBillingPair("account", BillingUtil.getUUID());
        }
        addBillingPair("sessionId", LoginHttpApp.sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("type", "1");
        addBillingPair("email", email);
        if (dataCache.locale != null) {
            // Chinese keeps the full locale text, for example zh_TW, so the region is sent. Any
            // other language sends only the code, for example en_US becomes en. A null locale adds
            // no languageType pair.
            if (dataCache.locale.getLanguage().equalsIgnoreCase("zh")) {
                addBillingPair("languageType", dataCache.locale.toString());
            } else {
                addBillingPair("languageType", dataCache.locale.getLanguage());
            }
        }
        buildParamPair();
    }
}
