/*
 * Sets up the abroad password-login request. The address is the hostAbroad base plus
 * /v2/passport/session/login.post, and the pairs carry issuer 1, the account, the password passed
 * through BillingEncode.MD5 and the device UUID.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.BillingUtil;

public class BillingLoginSessionAbroad extends BillingAbroadHttpSession {


    public BillingLoginSessionAbroad(String username, String password) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/v2/passport/session/login.post", host);
        setAddress(func);
        addBillingPair("issuerId", "1");
        addBillingPair("account", username);
        // The raw password is not added; only the BillingEncode.MD5 result goes into the pair.
        String passMD5 = BillingEncode.MD5(password);
        addBillingPair("password", passMD5);
        addBillingPair("uuid", BillingUtil.getUUID());

        // Called after all the addBillingPair calls, so every pair exists when it runs; each
        // session class here keeps this order.
        buildParamPair();
    }
}
