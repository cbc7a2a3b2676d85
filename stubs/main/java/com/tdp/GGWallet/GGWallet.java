// Stand-in for the GoodGame GGWallet SDK: no wallet UI; every coin payment fails unless a test calls setPaid.
package com.tdp.GGWallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tdp.callbackGG.CallbackGGCoinListener;
import com.tdp.session.GGPaymentSession;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class GGWallet {
	private static final Set<String> paidOrders = new HashSet<String>();
	private static int transactions;
	private CallbackGGCoinListener listener;

	public GGWallet(Context context) {
	}

	/** A test's own call: the coin payment of this order goes through. */
	public static synchronized void setPaid(String order) {
		paidOrders.add(order);
	}

	public void setCallBackGoodGamesCoin(CallbackGGCoinListener listener) {
		this.listener = listener;
	}

	public void payByGoodGamesCoin(String productName, double points, String customerId, String order, Object extra) {
		final String result;
		synchronized (GGWallet.class) {
			if (GGPaymentSession.isReady() && points > 0 && paidOrders.remove(order)) {
				String data = "{\"transaction_id\":\"GG" + (++transactions) + "\"}";
				result = "{\"data\":" + JSONObject.quote(data) + "}";
			} else {
				result = null;
			}
		}
		final CallbackGGCoinListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (result != null) {
					l.SuccessPaybyGoodGamesCoin(result);
				} else {
					l.FailurePaybyGoodGamesCoin("user cancelled");
				}
			}
		});
	}
}
