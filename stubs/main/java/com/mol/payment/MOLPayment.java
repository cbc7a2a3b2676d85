// Stand-in for the MOL payment SDK: no wallet or carrier UI; every payment is cancelled unless a test calls setPaid.
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class MOLPayment {
	public static final String RESULT_OK = "A10000";
	public static final String RESULT_CANCELLED = "A10099";

	private static boolean testMode;
	private static final Set<String> paidReferences = new HashSet<String>();

	private final String secretKey;
	private final String appCode;

	public MOLPayment(Context context, String secretKey, String appCode) {
		this.secretKey = secretKey;
		this.appCode = appCode;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	/** A test's own call: the payment of this referenceId goes through. */
	public static synchronized void setPaid(String referenceId) {
		paidReferences.add(referenceId);
	}

	public void walletPay(Context context, Bundle input, PaymentListener listener) {
		pay(input, listener);
	}

	public void carrierBilling(Context context, Bundle input, PaymentListener listener) {
		pay(input, listener);
	}

	private void pay(Bundle input, final PaymentListener listener) {
		final Bundle out = new Bundle();
		String reference = input.getString("referenceId");
		boolean paid;
		synchronized (MOLPayment.class) {
			paid = secretKey != null && appCode != null && input.getLong("amount") > 0 && paidReferences.remove(reference);
		}
		out.putString("referenceId", reference);
		out.putString("result", paid ? RESULT_OK : RESULT_CANCELLED);
		out.putBoolean("testMode", testMode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBack(0, out);
			}
		});
	}
}
