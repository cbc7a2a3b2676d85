/*
 * Charges the current order through JCardSdk. init() reads the service code, key, return URL and
 * callback URL from string resources, picking sandbox or official names by the sandbox flag, and
 * initialises the SDK. pay() then starts the payment with order id, account id, signed memo,
 * amount and product id. Every listener callback finishes the activity; only a success that passes
 * the flag and signature check calls the billing callback, with code 1.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.widget.Toast;

import com.jcard.JCardSdk;
import com.jcard.listener.JCardListener;
import com.jcard.vo.JCardResultVo;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.net.URLDecoder;

public class JCardPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + JCardPage.class.getSimpleName();

    /**
     * Set by init() and also used by md5Memo to build the signed memo.
     */
    private String serviceCode = null;

    private String serviceKey = null;

    private String returnURL;

    private String callbackURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        pay();
    }

    public void init(){
        boolean isTest = DataCache.getInstance().isSandbox;
        // A missing resource shows a toast and finishes the activity, but init() does not return,
        // so the later lookups and initSdk still run.
        try{
            serviceCode = ResUtil.getString("jcard_service_code");
        }catch (Exception ex){
            Toast.makeText(getContext(), "Can't find <string name=\"jcard_service_code\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        try{
            if(isTest){
                serviceKey = ResUtil.getString("jcard_sandbox_service_key");
            }else {
                serviceKey = ResUtil.getString("jcard_service_key");
            }
        }catch (Exception ex){
            Toast.makeText(getContext(), "Can't find <string name=\"jcard_service_key\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        try{
            if(isTest){
                returnURL = ResUtil.getString("jcard_sandbox_return_URL");
            }else {
                returnURL = ResUtil.getString("jcard_official_return_URL");
            }
        }catch (Exception ex){
            // In sandbox mode a missing URL only shows a toast and leaves the field null; in live
            // mode a fixed default URL is used instead.
            if(isTest){
                Toast.makeText(getContext(), "Can't find <string name=\"jcard_return_URL\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            }else {
                returnURL = "http://pay.vendor.example/payment/jcard/return.post";
            }
        }

        try{
            if(isTest){
                callbackURL = ResUtil.getString("jcard_sandbox_callback_URL");
            }else {
                callbackURL = ResUtil.getString("jcard_official_callback_URL");
            }
        }catch (Exception ex){
            if(isTest){
                Toast.makeText(getContext(), "Can't find <string name=\"jcard_callback_URL\"></string> in your string.xml", Toast.LENGTH_SHORT).show();
            }else {
                callbackURL = "http://pay.vendor.example/payment/jcard/notify.post";

            }
        }

        JCardSdk.initSdk(getActivity(),serviceCode, serviceKey, isTest);
    }

    public void pay(){
        String orderID = DataCache.getInstance().importParams.order;
        String userID =  AccountManager.getCurrentAccount().getAid();
        // Needs serviceCode and serviceKey, so pay() must run after init().
        String memo = this.md5Memo(orderID);

        // Passed as an empty string; the product id goes in item instead.
        String product = "";

        String item = DataCache.getInstance().importParams.productId;

        // productPrice must be an integer string; anything else makes Integer.valueOf throw
        // NumberFormatException before the SDK is called.
        int amount = Integer.valueOf(DataCache.getInstance().importParams.productPrice);

        JCardSdk.pay(getActivity(), orderID, userID, memo, returnURL, callbackURL, amount, product,
                item,
                new JCardListener(){

                    @Override
                    public void onCancel() {
                        getActivity().finish();
                    }

                    @Override
                    public void onConnTimeout() {
                        getActivity().finish();
                        Toast.makeText(getContext(), Res.getString("payment_fail")+"-Timeout",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(JCardResultVo jCardResultVo) {
                        getActivity().finish();
                        try {

                            // Outstring is URL-decoded as UTF-8; if decoding fails, the toast is
                            // skipped and only the stack trace is printed.
                            Toast.makeText(getContext(), Res.getString("payment_fail")+"-"+ URLDecoder.decode(jCardResultVo.Outstring, "UTF-8"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        getActivity().finish();
                        Toast.makeText(getContext(), Res.getString("payment_fail")+"-"+ s,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JCardResultVo jCardResultVo) {
                        // Flag must be "1" either way; when secVerify is off, SignCodeVerifyResult
                        // must also be true. For example, secVerify false, Flag "1" and
                        // SignCodeVerifyResult false take the failure branch.
                        if (	(JCardSdk.secVerify && jCardResultVo.Flag.equals("1"))
                                || (!JCardSdk.secVerify && jCardResultVo.Flag.equals("1") && jCardResultVo.SignCodeVerifyResult)){

                            getActivity().finish();
                            Toast.makeText(getContext(), Res.getString("payment_ok"),
                                    Toast.LENGTH_SHORT).show();
                            String action = "action.payment";
                            // Only the order id is passed as args here, with no signature or
                            // receipt.
                            DataCache.getInstance().importParams.billingCallback.onCallback(1,
                                    action, new String[]{DataCache.getInstance().importParams.order});
                        } else {
                            getActivity().finish();
                            try {
                                Toast.makeText(getContext(), Res.getString("payment_fail") + "-" + URLDecoder.decode(jCardResultVo.Outstring, "UTF-8"),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Prefixes "test_" or "live_" to the MD5 of the mode word, service code, order id and service
     * key in that order. For example, sandbox order A1 gives "test_" + MD5("test" + code + "A1" +
     * key).
     */
    private String md5Memo(String orderId) {
        if(DataCache.getInstance().isSandbox){
            return "test_" + BillingEncode.MD5("test" + this.serviceCode + orderId + this.serviceKey);
        }
        return "live_" + BillingEncode.MD5("live" + this.serviceCode + orderId + this.serviceKey);
    }


}
