package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * Registers a random account; the server answers with account, password and aid.
 */
public class RegisterRandomSessionAbroad extends BillingAbroadHttpSession {

    public RegisterRandomSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        // No account or password is sent; the server picks them. Signed as gameId + uuid + adId +
        // clientIP, skipping nulls.
        String func = String.format("%s/json/passport/register/random.post", host);
        setAddress(func);
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("uuid", BillingUtil.getUUID());
        addBillingPair("adId", dataCache.importParams.adData);
        addBillingPair("clientIP", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
