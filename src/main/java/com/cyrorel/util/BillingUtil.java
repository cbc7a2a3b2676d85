/*
 * Static helpers that report device and environment details, each taking the Android context from
 * MyEngine.getEngine() and turning most failures into a fallback value instead of an exception.
 * getDeviceID chooses an identifier and hands it to BillingConfiguration, and a stored value wins
 * on later calls. The other methods query system services or network interfaces afresh on each
 * call and keep no state of their own.
 */
package com.cyrorel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrorel.os.MyEngine;
import com.cyrorel.utils.LogUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class BillingUtil {

    /**
     * Returns the same value as getDeviceID, including its side effect of storing a newly chosen
     * id.
     */
    public static String getUUID() {
        return getDeviceID();
    }


    /**
     * A stored non-empty id is returned as is. Otherwise the build serial is tried, and if it is
     * empty or at most four characters a random UUID is used; whichever is chosen is passed to
     * setUUID. Example: with nothing stored and serial "abcd" (length 4), a 36-character random
     * UUID is generated and stored. A new BillingConfiguration is created on every call.
     */
    public static String getDeviceID() {
        String id;
        BillingConfiguration configuration = new BillingConfiguration(MyEngine.getEngine().getContext());
        id = configuration.getUUID();
        if (TextUtils.isEmpty(id)) {
            // use serial
            id = Build.SERIAL;
            // Short serials are treated like missing ones, so the serial is used only when it has
            // five or more characters.
            if (TextUtils.isEmpty(id) || id.length() <= 4) {
                // use random uuid
                id = UUID.randomUUID().toString();
            }
            configuration.setUUID(id);
        }
        return id;
    }

    public static boolean isNetworkAvailable() {
        try {
            // Any exception from this lookup, including one caused by a null manager, ends in the
            // false return below.
            ConnectivityManager mgr = (ConnectivityManager) MyEngine.getEngine().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            // All three checks must pass; a null active network counts as no connection.
            if (info != null && info.isAvailable() && info.isConnected()) {
                // network is available
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String getLocalIp() {
        try {
            // Interfaces are visited in the order the system enumerates them, and the method
            // returns on the first match, so with several usable interfaces that order decides the
            // result.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Loopback, virtual and down interfaces are skipped, and on the next check so is
                // the one named "ppp0".
                if (intf.isLoopback() || intf.isVirtual() || !intf.isUp())      //remove loop back
                    continue;
                if (intf.getName().equals("ppp0"))                              //remove 3g
                    continue;

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Any address that is not IPv6 is accepted, so the first such address of the
                    // first qualifying interface wins. Interfaces that have only IPv6 addresses
                    // are passed over.
                    if (!(inetAddress instanceof Inet6Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the search, and the loopback fallback below is returned.
            e.printStackTrace();
        }
        // if no address
        return "127.0.0.1";
    }

    public static String getLocalMac() {
        try {
            Context context = MyEngine.getEngine().getContext();
            WifiManager wifiMan = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // A null WifiInfo or any exception leads to "" below. On failure only a fixed message
            // is logged; the exception itself is not passed to the log.
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Exception ex) {
            LogUtil.e("BillingUtil", "getLocalMac is fail");
        }
        return "";
    }

    public static String getAppVersion() {
        String versionName = "";
        try {
            Context context = MyEngine.getEngine().getContext();

            // Reads the versionName of the app's own package with no flags; on failure the initial
            // "" is returned.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    public static String getIMEICode() {
        String imeiCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) MyEngine.getEngine().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // An exception leaves the initial "" in place.
            imeiCode = telephonyManager.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiCode;
    }

    public static String getProviderName() {
        String operator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) MyEngine.getEngine().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only the leading digits of the subscriber id are checked: "46000" and "46002" give
            // "2", "46001" gives "1", and "46003" gives "3". Example: an id beginning "46003"
            // returns "3", while an empty id, any other prefix or an exception returns "".
            String subscriberId = telephonyManager.getSubscriberId();
            if (!TextUtils.isEmpty(subscriberId)) {
                // 得到提供商ID (IMSI)
                if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                    // 中国移动
                    operator = "2";
                } else if (subscriberId.startsWith("46001")) {
                    // 中国联通
                    operator = "1";
                } else if (subscriberId.startsWith("46003")) {
                    // 中国电信
                    operator = "3";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator;
    }

}
