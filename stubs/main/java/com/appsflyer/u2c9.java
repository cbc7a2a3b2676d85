// Stand-in for the AppsFlyer SDK's attribution fetch: the callback type AppsFlyerLib$3 implements.
package com.appsflyer;

import java.util.Map;

final class u2c9 {

	interface u2ca {
		void ˎ(Map<String, String> data);

		void ˎ(String error);
	}
}
