package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/**
 * The overseas payment platform list: the payment platforms offered per game, read by PaymentStateResponse.
 */
public class PaymentStateSessionAbroad extends BillingAbroadHttpSession {

    public PaymentStateSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/payment/platform/list.post", host);
        setAddress(func);
        // Only gameId is sent and signed; a null gameId drops the pair.
        addBillingPair("gameId", dataCache.gameId);
        buildParamPair();
    }
}
