/*
 * Builds a points-order creation POST whose paymentId is chosen from the cached game id together
 * with the service type. It also sends the current aid, the cached server id and the local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GashOrderSession extends BillingAbroadHttpSession {

    public GashOrderSession() {
        // The no-argument form uses service type 0.
        this(0);
    }

    public GashOrderSession(int serviceType) {
        DataCache cache = DataCache.getInstance();
        String projectServer = cache.hostParams.hostAbroad;
        String address = String.format("%s/json/payment/points/order/create.post", projectServer);
        setAddress(address);

        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", cache.serverId);
        // Stays null for any combination not listed, such as a service type other than 0 or 1, or
        // type 1 on game 54; the null is then passed to addBillingPair as it is.
        String paymentId = null;
        // A non-numeric cached game id throws NumberFormatException here.
        int gameId = Integer.valueOf(cache.gameId);
        // Example: game 84 with service type 1 gives "1255", and game 99 with type 0 falls to the
        // last branch and gives "1257".
        if (gameId == 44) {
            if (serviceType == 0) {
                paymentId = "1250";
            } else if (serviceType == 1) {
                paymentId = "1251";
            }
        } else if (gameId == 40) {
            if (serviceType == 0) {
                paymentId = "1252";
            } else if (serviceType == 1) {
                paymentId = "1253";
            }
        } else if (gameId == 54) {
            if (serviceType == 0) {
                paymentId = "1256";
            }
        } else if (gameId == 84) {
            if (serviceType == 0) {
                paymentId = "1254";
            } else if (serviceType == 1) {
                paymentId = "1255";
            }
        } else {
            if (serviceType == 0) {
                paymentId = "1257";
            } else if (serviceType == 1) {
                paymentId = "1258";
            }
        }
        addBillingPair("paymentId", paymentId);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
