/*
 * Asks for the list of third-party bindings of the current account from
 * /json/passport/3party/bindlist.post, sending its aid and the current time.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

import java.util.Calendar;

/**
 * 海外检测Account绑定
 */

public class CheckAccountBindSessionAbroad extends BillingAbroadHttpSession {


    public CheckAccountBindSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String aid=AccountManager.getCurrentAccount().getAid();
        String func = String.format("%s/json/passport/3party/bindlist.post", host);
        setAddress(func);
        addBillingPair("aid", aid);
        // The key is the lowercase timemillis, unlike timeMillis in
        // BillingPaymentGetTokenSessionAbroad. The value is milliseconds since the epoch, turned
        // into a string by concatenation.
        addBillingPair("timemillis",Calendar.getInstance().getTimeInMillis()+"");
        buildParamPair();
    }
}
