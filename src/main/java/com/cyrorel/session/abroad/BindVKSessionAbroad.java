/*
 * Binds a VKontakte account to the given aid by posting to
 * /json/passport/3party/vkontakte/bind.post. It sends the caller's uid, access token and session
 * id plus the device UUID, the same pairs as BindGoogleSessionAbroad apart from the path.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * VKAbroad绑定
 */

public class BindVKSessionAbroad extends BillingAbroadHttpSession {
    public BindVKSessionAbroad(String aid,String uid,String accessToken,String sessionId){
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/3party/vkontakte/bind.post", host);
        setAddress(func);
        addBillingPair("aid", aid);
        addBillingPair("uid", uid);
        addBillingPair("accessToken",  accessToken);
        addBillingPair("sessionId", sessionId);
        addBillingPair("uuid", BillingUtil.getUUID());
        buildParamPair();
    }
}
