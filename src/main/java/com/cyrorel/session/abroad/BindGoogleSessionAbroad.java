/*
 * Binds a Google account to the given aid by posting the Google uid, access token, session id and
 * device UUID to /json/passport/3party/google/bind.post. Every value except the UUID comes from
 * the caller, not from AccountManager.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class BindGoogleSessionAbroad  extends BillingAbroadHttpSession {
    public  BindGoogleSessionAbroad(String aid,String googleid,String googletoken,String sessionId){
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/3party/google/bind.post", host);

        setAddress(func);
        addBillingPair("aid", aid);
        addBillingPair("uid", googleid);
        addBillingPair("accessToken", googletoken);
        addBillingPair("sessionId", sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
