/*
 * Requests a login token for the current account from /passport/login/token.post, sending its aid
 * and the current time. The nested Response reads the reply: it passes the raw JSON to
 * setResponseJson, then takes the token field out if present.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPaymentGetTokenSessionAbroad extends BillingAbroadHttpSession {


    public BillingPaymentGetTokenSessionAbroad() {
        DataCache dataCache = DataCache.getInstance();
        String host = dataCache.hostParams.hostAbroad;

        String func = String.format("%s/passport/login/token.post", host);
        setAddress(func);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        long timemillis = System.currentTimeMillis();
        addBillingPair("timeMillis", String.valueOf(timemillis));
        buildParamPair();
    }

    public static class Response extends AbstractBaseResponse {

        private String token;

        public Response(String json) {
            // The raw body is handed over before parsing, so it is kept even when the JSON cannot
            // be parsed.
            setResponseJson(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // token stays null when the key is absent or the body is not valid JSON. The parse
                // error is only printed, not thrown, so callers must check getToken for null.
                if(jsonObject.has("token")){
                    token=jsonObject.getString("token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getToken() {
            return token;
        }
    }
}
