package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * Asks the server for a suggested account name.
 */
public class RegisterSquenceSessionAbroad extends BillingAbroadHttpSession {

    public RegisterSquenceSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        // Signs gameId + uuid; the suggested name is later registered with suggested "1".
        String func = String.format("%s/json/passport/register/squence.post", host);
        setAddress(func);
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
