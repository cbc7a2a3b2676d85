/*
 * Keeps one small JSON record for each key, here an order ID, through BillingConfiguration,
 * holding a renewal flag, a flag that marks a non-renewing purchase as already handled, and an
 * expiry time. Call praseJsonStr to load the record before using the getters, and call saveSubsStr
 * to overwrite it.
 */
package com.cyrorel.google;

import android.content.Context;

import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.utils.LogUtil;

import org.json.JSONObject;

public class GoogleSubsUtil {
    private BillingConfiguration billingConfiguration;  
    /**
     * These defaults stay in place when no record exists or when a field is missing from it.
     */
    private int autoRenewing = 1;
    private int autoRenewingIsReq = 0;
    /**
     * Stays null until a record with an expiry is loaded, which callers treat as not yet reported.
     */
    private String expiryTimeMillis;
    private String key;
    
    GoogleSubsUtil(Context context, String key) {
            this.key = key;
            billingConfiguration = new BillingConfiguration(context);
    }
         
    public void praseJsonStr() {
            String isCancelSubsStr = billingConfiguration.getGoogleSubs(key);
            // A null record leaves every default in place. Malformed JSON is only logged, and any
            // fields read before the error keep their parsed values.
            if (isCancelSubsStr != null) {
                    try {
                            JSONObject obj = new JSONObject(isCancelSubsStr);        
                            if (obj.has("autoRenewing")) {
                                    autoRenewing = obj.getInt("autoRenewing");
                            }
                            if (obj.has("autoRenewingIsReq")) {
                                    autoRenewingIsReq = obj.getInt("autoRenewingIsReq");
                            }        
                            if (obj.has("expiryTimeMillis")) {
                                    expiryTimeMillis = obj.getString("expiryTimeMillis");
                            }                
                    } catch (Exception e) {
                           LogUtil.e("GoogleSubsUtil", "GoogleSubsUtil.praseJsonStr catch Exception");
                    }                        
            }
    }
         
    /**
     * Overwrites the stored record completely rather than merging fields. A null expiry is left
     * out of the JSON, so the next load keeps expiryTimeMillis as null.
     */
    public void saveSubsStr(int autoRenewing, int autoRenewingIsReq, String expiryTimeMillis) {
            JSONObject obj = new JSONObject();
            try {
                    obj.put("autoRenewing", autoRenewing);
                    obj.put("autoRenewingIsReq", autoRenewingIsReq);
                    obj.put("expiryTimeMillis", expiryTimeMillis);
            } catch (Exception e) {
                    LogUtil.e("GoogleSubsUtil", "GoogleSubsUtil.saveSubsStr catch Exception");
            }        
            billingConfiguration.setGoogleSubs(key, obj.toString());        
    }
         
    public String getExpiryTimeMillis() {
            return expiryTimeMillis;
    }
         
    public int getAutoRenewingIsReq() {
            return autoRenewingIsReq;
    }     
         
}
