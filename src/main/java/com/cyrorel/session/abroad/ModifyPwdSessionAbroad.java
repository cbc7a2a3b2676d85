package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * Changes the password; sent through LoginHttpApp.
 */
public class ModifyPwdSessionAbroad extends BillingAbroadHttpSession {

    public ModifyPwdSessionAbroad(String oldPwd, String newPwd) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/information/modifypwd.post", host);
        setAddress(func);
        // Needs a logged-in account: aid and sessionId come from the current login, and a null
        // sessionId drops that pair silently.
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        // Both passwords go as MD5 hex, in this order in the signed text.
        addBillingPair("oldPwd", BillingEncode.MD5(oldPwd));
        addBillingPair("newPwd", BillingEncode.MD5(newPwd));
        addBillingPair("sessionId", LoginHttpApp.sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
