// Stand-in for the sign-in services' own account store on the device: who is signed in to which service.
package signinhost;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class SignInAccounts {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String TOKEN = "token";
	public static final String SECRET = "secret";

	private static final Map<String, Bundle> signedIn = new HashMap<String, Bundle>();

	/** Records a signed-in user of a service (by SignInActivity, or by a test handing one in). */
	public static synchronized void put(String service, Bundle user) {
		signedIn.put(service, new Bundle(user));
	}

	public static synchronized Bundle get(String service) {
		Bundle user = signedIn.get(service);
		return user == null ? null : new Bundle(user);
	}

	public static synchronized void remove(String service) {
		signedIn.remove(service);
	}
}
