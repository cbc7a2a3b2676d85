/*
 * Same Google bind as BindGoogleSessionAbroad, but it posts to the /v2 path and sends an idToken
 * instead of an accessToken. The aid, uid and session id come from the caller, and the UUID comes
 * from BillingUtil.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class BindGoogleSessionIdAbroad  extends BillingAbroadHttpSession {
    public  BindGoogleSessionIdAbroad(String aid,String googleid,String idToken,String sessionId){
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/v2/json/passport/3party/google/bind.post", host);

        setAddress(func);
        addBillingPair("aid", aid);
        addBillingPair("uid", googleid);
        addBillingPair("idToken", idToken);
        addBillingPair("sessionId", sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
