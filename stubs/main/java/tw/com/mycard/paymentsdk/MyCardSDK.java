// Stand-in for the MyCard payment SDK: starts its pay screen for result 9999.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean sandbox, String[] authCodes) {
		Intent intent = new Intent(activity, PaySDKActivity.class);
		intent.putExtra("AuthCode", authCodes[0]);
		intent.putExtra("sandbox", sandbox);
		activity.startActivityForResult(intent, Config.PaySDK_RequestCode);
	}
}
