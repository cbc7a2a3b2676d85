/*
 * Third-party variant of the account bind. Every value goes into one data pair, a JSON string
 * built by getData and passed through BindAccountAes.encrypt, which is posted to
 * /json/passport/3party/accountbind.post. The aid and session id are read from AccountManager and
 * LoginHttpApp, not passed in.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.BindAccountAes;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingUtil;

import org.json.JSONObject;

public class BindAccountThirdSessionAbroad extends BillingAbroadHttpSession {

    public BindAccountThirdSessionAbroad(String alias,String pwd) {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;
        String func = String.format("%s/json/passport/3party/accountbind.post", host);
        setAddress(func);
        addBillingPair("data", getData(alias, pwd));
        buildParamPair();
    }

    private String getData(String alias, String pwd) {
        String aid = AccountManager.getCurrentAccount().getAid();
        String sessionId = LoginHttpApp.sessionId;
        String uuid = BillingUtil.getUUID();
        StringBuilder data = new StringBuilder();
        data.append("{");
        data.append("\"aid\":").append(aid).append(",");
        // Only alias goes through JSONObject.quote, which adds the quotes and escapes the content,
        // so an alias a"b becomes "a\"b". The hash, session id and UUID are wrapped in plain
        // quotes without escaping, and aid is bare, as a number.
        data.append("\"alias\":").append(JSONObject.quote(alias)).append(",");
        data.append("\"password\":").append("\"").append(BillingEncode.MD5(pwd)).append("\",");
        // StringBuilder appends a null LoginHttpApp.sessionId as the text null inside the quotes.
        data.append("\"sessionId\":").append("\"").append(sessionId).append("\",");
        data.append("\"uuid\":").append("\"").append(uuid).append("\"");
        data.append("}");
        return BindAccountAes.encrypt(data.toString());
    }
}
