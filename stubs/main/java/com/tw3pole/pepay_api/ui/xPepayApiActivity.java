// Stand-in for the Pepay payment screen: RESULT_OK only when a test called setPaid for the order.
package com.tw3pole.pepay_api.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class xPepayApiActivity extends Activity {
	private static final Set<String> paidOrders = new HashSet<String>();

	/** A test's own call: the payment of this ORDER_ID goes through. */
	public static synchronized void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String shopId = getIntent().getStringExtra("SHOP_ID");
		String orderId = getIntent().getStringExtra("ORDER_ID");
		boolean paid;
		synchronized (xPepayApiActivity.class) {
			paid = shopId != null && orderId != null && paidOrders.remove(orderId);
		}
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
