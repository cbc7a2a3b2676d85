package com.cyrorel.session.abroad;

import android.os.Bundle;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * Reports where a third-party account came from: aid, ad id and the extra that sendLoginForm passed.
 */
public class RegisterFromSessionAbroad extends BillingAbroadHttpSession {

    public RegisterFromSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/register/from.post", host);
        setAddress(func);
        // Call only once the third-party login has set the current account.
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("type", AccountManager.getCurrentAccount().getType());
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("uuid", BillingUtil.getUUID());
        addBillingPair("adId", dataCache.importParams.adData);
        Bundle extra = dataCache.importParams.extra;
        if (extra != null) {
            // Each extra becomes a signed pair in keySet order, non-strings through String.valueOf
            // (an int 3 becomes "3"); null values are dropped.
            for (String key : extra.keySet()) {
                Object value = extra.get(key);
                addBillingPair(key, value == null ? null : String.valueOf(value));
            }
        }
        buildParamPair();
    }
}
