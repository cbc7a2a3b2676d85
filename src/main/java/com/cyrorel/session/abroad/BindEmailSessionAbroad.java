/*
 * Confirms an email binding by sending the code the user received, to the same authemail.post
 * address as BindEmailSendSessionAbroad. The account value is chosen the same way: the current
 * account name, the UUID for an empty name, then blackDialogAccount.userName, then the UUID. No
 * languageType is sent here.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

public class BindEmailSessionAbroad extends BillingAbroadHttpSession {

    public BindEmailSessionAbroad(String email, String vCode) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/information/authemail.post", host);
        setAddress(func);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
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
        // type 2 is what separates this confirm request from the type 1 send request on the shared
        // address.
        addBillingPair("type", "2");
        addBillingPair("email", email);
        // Only this pair uses the three-argument addBillingPair, passing false.
        addBillingPair("validateCode", vCode, false);
        buildParamPair();
    }
}
