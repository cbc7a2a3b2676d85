package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * Queries the current account (account, bound e-mail, alias); sent through LoginHttpApp.
 */
public class UserInfoSessionAbroad extends BillingAbroadHttpSession {

    public UserInfoSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/information/query.post", host);
        setAddress(func);
        // aid and sessionId come from the current login; a null sessionId drops that pair, leaving
        // aid and uuid signed.
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("sessionId", LoginHttpApp.sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
