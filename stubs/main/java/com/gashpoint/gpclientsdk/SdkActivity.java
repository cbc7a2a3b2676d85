// Stand-in for the Gash payment screen: answers RCODE "0000" only when a test called setPaid for the order.
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class SdkActivity extends Activity {
	private static final Set<String> paidOrders = new HashSet<String>();
	private static int rrn;

	/** A test's own call: the payment of this order (COID) goes through. */
	public static synchronized void setPaid(String coid) {
		paidOrders.add(coid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = getIntent().getStringExtra("TOKEN");
		String coid = getIntent().getStringExtra("COID");
		JSONObject result = new JSONObject();
		try {
			synchronized (SdkActivity.class) {
				boolean paid = token != null && coid != null && paidOrders.remove(coid);
				result.put("TOKEN", token);
				result.put("RRN", paid ? "RRN" + (++rrn) : "");
				result.put("RCODE", paid ? "0000" : "9999");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Intent data = new Intent();
		data.putExtra("SDKRESULT", result.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
