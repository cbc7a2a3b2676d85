/*
 * Builds the request that binds an alias and password to the current account, posted to
 * /v2/json/passport/information/accountbind.post. Both the current account's stored password and
 * the new one go through BillingEncode.MD5. The session id comes from the static
 * LoginHttpApp.sessionId, so it must be set by a login first.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

public class BindAccountSessionAbroad extends BillingAbroadHttpSession {


    public BindAccountSessionAbroad(String alias,String pwd) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String aid=AccountManager.getCurrentAccount().getAid();
        String func = String.format("%s/v2/json/passport/information/accountbind.post", host);
        setAddress(func);
        addBillingPair("aid", aid);
        // oldPwd is read from the stored account rather than passed in, so the caller supplies
        // only the new password.
        String oldPwd = AccountManager.getCurrentAccount().getPwd();
        addBillingPair("oldPwd", BillingEncode.MD5(oldPwd));
        addBillingPair("newPwd", BillingEncode.MD5(pwd));
        addBillingPair("alias",alias);
        addBillingPair("sessionId",LoginHttpApp.sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        // clientIP is the address returned by BillingUtil.getLocalIp.
        addBillingPair("clientIP", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
