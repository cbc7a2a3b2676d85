/*
 * Builds an SSLContext that trusts the certificates in a BKS trust store packaged as the raw
 * resource named rootsso, opened with the class's fixed store password. Any failure, such as a
 * missing resource or a wrong password, prints the stack trace and returns null, so callers must
 * handle null.
 */
package com.cyrorel.net.http;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpSSLConfig {
    private static final String KEY_PASS = "67671313";

    public static SSLContext getMySSLContext(Context ctx) {
        try {
            // getIdentifier gives 0 when no such resource exists; openRawResource then throws,
            // which ends in the null return.
            InputStream ins = ctx.getResources().openRawResource(ctx.getResources().getIdentifier("rootsso", "raw", ctx.getPackageName()));

            KeyStore trustStore = KeyStore.getInstance("BKS");
            try {
                trustStore.load(ins, KEY_PASS.toCharArray());
            } finally {
                ins.close();
            }

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);

            SSLContext instance = SSLContext.getInstance("SSL");
            instance.init(null, tmf.getTrustManagers(), null);

            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
