package com.cyrorel.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingCallback;
import com.cyrorel.BillingLanguage;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.util.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import signinhost.SignInAccounts;
import signinhost.SignInActivity;

/** The GOOGLE_JAPAN third-party logins from the main login page, answered by the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private Activity game;
	private final List<String[]> logins = new ArrayList<String[]>();

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// the player allowed the storage the account pages keep the login in
		shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		AccountManager.initAccountManager(game);
		AccountManager.removeAllAccount();
		BillingService.setGameId("129");
		BillingService.setVersion(BillingVersion.GOOGLE_JAPAN);
		BillingService.setLanguage(BillingLanguage.JAPANESE);
		BillingCallback callback = new BillingCallback();
		callback.addAction("action.login", (code, action, args) -> logins.add(args));
		BillingService.login(game, null, callback);
	}

	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
	}

	// Taps a provider's button and answers its sign-in screen with the user given.
	private Activity signIn(String button, String service, String id, String name, String email) {
		Activity main = next(next(game));
		main.findViewById(Res.getViewId(button)).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(service, request.intent.getStringExtra(SignInActivity.EXTRA_SERVICE));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, SignInActivity.signedIn(service, id, name, email));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void twitterLoginReportsNameIdTokenAndSecret() {
		Activity main = signIn("main_login_button_twitter", "twitter", "7001", "taro", "");
		Activity black = next(main);
		assertEquals(BlackDialogPage.class.getName(), black.getIntent().getStringExtra("class"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

		Bundle user = SignInAccounts.get("twitter");
		assertEquals(1, logins.size());
		assertArrayEquals(new String[] { "type.twitter", "taro", "7001", user.getString(SignInAccounts.TOKEN),
				user.getString(SignInAccounts.SECRET) }, logins.get(0));
		assertEquals("type.twitter", AccountManager.getCurrentAccount().getType());
	}

	@Test
	public void googleLoginReportsAccountIdAndIdToken() {
		Activity main = signIn("main_login_button_google", "google", "g-42", "Hanako", "hanako@example.com");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.isFinishing());
		assertEquals(1, logins.size());
		assertArrayEquals(new String[] { "type.google", "hanako@example.com", "g-42",
				SignInAccounts.get("google").getString(SignInAccounts.TOKEN) }, logins.get(0));
	}
}
