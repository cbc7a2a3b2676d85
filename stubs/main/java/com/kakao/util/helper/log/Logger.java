// Stand-in for the Kakao SDK's logger.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
	public static void e(Throwable t) {
		Log.e("KakaoSDK", "", t);
	}
}
