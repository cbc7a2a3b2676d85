package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * Forgotten password: mails a code to the bound e-mail.
 */
public class ForgetPwdSendEmailSessionAbroad extends BillingAbroadHttpSession {

    public ForgetPwdSendEmailSessionAbroad(String account) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/password/sendemail.post", host);
        setAddress(func);
        addBillingPair("account", account);
        addBillingPair("uuid", BillingUtil.getUUID());
        addBillingPair("gameId", dataCache.gameId);
        // Without a locale no languageType is sent or signed.
        if (dataCache.locale != null) {
            // Chinese keeps the country part, e.g. zh_CN or zh_TW; other languages send the
            // language only, e.g. en from en_US.
            if (dataCache.locale.getLanguage().equalsIgnoreCase("zh")) {
                addBillingPair("languageType", dataCache.locale.toString());
            } else {
                addBillingPair("languageType", dataCache.locale.getLanguage());
            }
        }
        buildParamPair();
    }
}
