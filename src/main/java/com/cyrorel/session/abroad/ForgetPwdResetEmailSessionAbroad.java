package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * Forgotten password: sets a new password with the mailed code.
 */
public class ForgetPwdResetEmailSessionAbroad extends BillingAbroadHttpSession {

    public ForgetPwdResetEmailSessionAbroad(String account, String captcha, String newPwd) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/password/resetemail.post", host);
        setAddress(func);
        addBillingPair("account", account);
        // The new password is sent as its MD5 hex, not as typed.
        addBillingPair("newPwd", BillingEncode.MD5(newPwd));
        addBillingPair("uuid", BillingUtil.getUUID());
        // The mailed code is sent but not signed, so the sign is MD5(account + MD5(newPwd) +
        // uuid).
        addBillingPair("validateCode", captcha, false);
        buildParamPair();
    }
}
