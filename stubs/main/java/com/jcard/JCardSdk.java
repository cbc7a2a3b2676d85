// Stand-in for the JCard SDK: no card UI; every payment is cancelled unless a test calls setPaid.
package com.jcard;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jcard.listener.JCardListener;
import com.jcard.vo.JCardResultVo;

import java.util.HashSet;
import java.util.Set;

public class JCardSdk {
	public static boolean secVerify = true;
	private static String serviceCode;
	private static final Set<String> paidOrders = new HashSet<String>();

	public static void initSdk(Activity activity, String code, String key, boolean test) {
		serviceCode = code;
	}

	/** A test's own call: the payment of this order goes through. */
	public static synchronized void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public static void pay(Activity activity, String orderId, String userId, String memo, String returnUrl,
			String callbackUrl, int amount, String product, String item, final JCardListener listener) {
		final boolean paid;
		synchronized (JCardSdk.class) {
			paid = serviceCode != null && amount > 0 && paidOrders.remove(orderId);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					JCardResultVo vo = new JCardResultVo();
					vo.Flag = "1";
					vo.Outstring = "OK";
					vo.SignCodeVerifyResult = true;
					listener.onSuccess(vo);
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
