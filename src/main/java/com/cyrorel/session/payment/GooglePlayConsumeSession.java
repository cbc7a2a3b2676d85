/*
 * Builds the Google Play consume POST from a completed Purchase, using its order id, package name,
 * token and developer payload, together with the aid, the cached product id and the local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlayConsumeSession extends BillingAbroadHttpSession {

    public GooglePlayConsumeSession(Purchase purchase, String respCode) {
        DataCache cache = DataCache.getInstance();
        String projectServer = cache.hostParams.hostAbroad;
        String address = String.format("%s/json/payment/googleplay/consume.post", projectServer);
        setAddress(address);

        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderId", purchase.getOrderId());
        addBillingPair("packageName", purchase.getPackageName());
        addBillingPair("productId", cache.importParams.productId);
        addBillingPair("token", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("clientIp", BillingUtil.getLocalIp());

        buildParamPair();
        // respCode is added through addParam after buildParamPair rather than as a billing pair,
        // so it stays outside whatever buildParamPair derives from the pairs.
        addParam("respCode", respCode);
    }
}
