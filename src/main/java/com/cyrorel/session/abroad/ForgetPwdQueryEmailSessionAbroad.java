package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * Forgotten password: asks which e-mail the account has bound.
 */
public class ForgetPwdQueryEmailSessionAbroad extends BillingAbroadHttpSession {

    /**
     * Pairs are signed in the order added: here MD5(account + uuid). buildParamPair must come
     * last.
     */
    public ForgetPwdQueryEmailSessionAbroad(String account) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/password/queryemail.post", host);
        setAddress(func);
        addBillingPair("account", account);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
