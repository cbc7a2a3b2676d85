package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * Registers an account; isSuggested marks a name the server proposed (RegisterSquenceSessionAbroad).
 */
public class RegisterCommonSessionAbroad extends BillingAbroadHttpSession {

    public RegisterCommonSessionAbroad(String account, String pwd, boolean isSuggested) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/register/common.post", host);
        setAddress(func);
        addBillingPair("account", account);
        // Sent as MD5 hex of the password.
        addBillingPair("password", BillingEncode.MD5(pwd));
        // "1" when the name came from RegisterSquenceSessionAbroad, "0" otherwise; it is part of
        // the signed text.
        addBillingPair("suggested", isSuggested ? "1" : "0");
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("uuid", BillingUtil.getUUID());
        // A null adData, e.g. when the advertising id was never read, leaves this pair out of both
        // the form and the sign.
        addBillingPair("adId", dataCache.importParams.adData);
        addBillingPair("clientIP", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
