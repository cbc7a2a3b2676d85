// Stand-in for the MyCard pay screen: answers unpaid unless a test called setPaid for the auth code.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PaySDKActivity extends Activity {
	private static final Set<String> paidAuthCodes = new HashSet<String>();

	/** A test's own call: the payment of this auth code goes through. */
	public static synchronized void setPaid(String authCode) {
		paidAuthCodes.add(authCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authCode = getIntent().getStringExtra("AuthCode");
		boolean paid;
		synchronized (PaySDKActivity.class) {
			paid = authCode != null && paidAuthCodes.remove(authCode);
		}
		Intent data = new Intent();
		data.putExtra(Config.PaySDK_Result, paid ? "{\"returnCode\":\"1\",\"payResult\":\"3\"}"
				: "{\"returnCode\":\"-1\",\"payResult\":\"0\"}");
		setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
