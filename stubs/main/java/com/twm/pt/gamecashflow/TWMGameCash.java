// Stand-in for the TWM game cash SDK: no carrier UI; every payment is cancelled unless a test calls setPaid.
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.HashSet;
import java.util.Set;

public class TWMGameCash {
	public static abstract class GameCashCallback {
		public abstract void onComplete(BillItem billItem, Result result);

		public abstract void onError(String error, String description);
	}

	private static TWMGameCash gameCash;
	private static final Set<String> paidOrders = new HashSet<String>();
	private static int transactions;
	private boolean staging;

	public TWMGameCash(Context context) {
	}

	public static void setGameCash(TWMGameCash cash) {
		gameCash = cash;
	}

	public static TWMGameCash getGameCash() {
		return gameCash;
	}

	/** A test's own call: the payment of this order goes through. */
	public static synchronized void setPaid(String orderNo) {
		paidOrders.add(orderNo);
	}

	public void setStaging(boolean staging) {
		this.staging = staging;
	}

	public void pay(Activity activity, String productId, final String orderNo, final GameCashCallback callback) {
		final BillItem item;
		synchronized (TWMGameCash.class) {
			item = productId != null && paidOrders.remove(orderNo)
					? new BillItem("twm-user", "TWM" + (++transactions), (staging ? "staging:" : "") + orderNo) : null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (item != null) {
					callback.onComplete(item, Result.PAY_SUCCESS);
				} else {
					callback.onComplete(new BillItem(null, null, orderNo), Result.CANCEL);
				}
			}
		});
	}
}
