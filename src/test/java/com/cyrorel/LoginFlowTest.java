package com.cyrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginMainPage;
import com.cyrorel.login.LoginPage;
import com.cyrorel.page.abroad.ForgetPwdPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.RegisterPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/** The game's login (game 129, GOOGLE_JAPAN) through the pages against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	private AccountServer server;
	private Activity game;
	private final List<String[]> logins = new ArrayList<String[]>();
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, so this class never competes with BillingTestBase for 8790.
		server = new AccountServer().start(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// the player allowed the storage the account pages keep the login in
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AccountManager.initAccountManager(game);
		AccountManager.removeAllAccount();
		BillingService.setGameId("129");
		BillingService.setVersion(BillingVersion.GOOGLE_JAPAN);
		BillingService.setLanguage(BillingLanguage.JAPANESE);
		BillingService.setSandBox(true);
	}

	@After
	public void tearDown() {
		server.stop();
		// Turns off the permission request that aDeniedMicrophoneClosesTheLogin turns on, so the
		// next test's login does not ask for the microphone.
		BillingService.requestPermission(false, null);
	}

	@Test
	public void registerThenLoginCallbackCarriesTheNewAccount() throws Exception {
		BillingCallback callback = new BillingCallback();
		callback.addAction("action.login", (code, action, args) -> {
			codes.add(code);
			logins.add(args);
		});
		BillingService.login(game, null, callback);
		// Points the pages' requests at this test's server; the register click below sends its
		// request there.
		DataCache.getInstance().hostParams.hostAbroad = server.url();

		// Two hops: the game starts an adapter page, which starts the main page.
		Activity adapter = next(game);
		Activity main = next(adapter);
		assertEquals(LoginMainPage.class.getName(), pageOf(main));
		main.findViewById(Res.getViewId("main_login_button_register")).performClick();
		Activity register = next(main);
		assertEquals(RegisterPage.class.getName(), pageOf(register));

		((EditText) register.findViewById(Res.getViewId("register_input_account"))).setText("player1@example.com");
		((EditText) register.findViewById(Res.getViewId("register_input_pwd"))).setText("abc12345");
		register.findViewById(Res.getViewId("register_button_register")).performClick();
		// The register request runs off the main thread; the next page is only started once its
		// answer has come back.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Activity black = next(register);
		assertEquals(BlackDialogPage.class.getName(), pageOf(black));

		// Moves the looper clock 3 s so work the dialog page posts with a delay runs; the login
		// callback and the page's finish are expected only after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logins.size());
		assertEquals(Integer.valueOf(1), codes.get(0));
		// The args are type, account name, password, then "1".
		assertArrayEquals(new String[] { "type.common", "player1@example.com", "abc12345", "1" }, logins.get(0));
		assertTrue(black.isFinishing());

		// the server holds the account under the password's hash, and the store has it as current
		assertEquals(BillingEncode.MD5("abc12345"), server.account("player1@example.com").md5Pwd);
		assertEquals("player1@example.com", AccountManager.getCurrentAccount().getAccount());
	}

	@Test
	public void closingTheLoginPageReportsZero() throws Exception {
		BillingCallback callback = new BillingCallback();
		callback.addAction("action.login", (code, action, args) -> {
			codes.add(code);
			logins.add(args);
		});
		BillingService.login(game, null, callback);
		Activity main = next(next(game));
		main.findViewById(Res.getViewId("title_button_close")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, codes.size());
		assertEquals(Integer.valueOf(0), codes.get(0));
		// Closing reports code 0 with null args rather than no call at all.
		assertEquals(null, logins.get(0));
	}

	@Test
	public void aDeniedMicrophoneClosesTheLogin() throws Exception {
		BillingService.requestPermission(true, null);
		BillingService.login(game, null, new BillingCallback());
		Activity adapter = next(game);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(adapter).getLastRequestedPermission().requestedPermissions[0]);
		// Drops the permission screen's intent so the null check below sees only pages.
		shadowOf(adapter).getNextStartedActivity(); // the system's permission screen
		// The adapter's request code is expected to be 10000; a denial must finish the adapter
		// without starting the main page.
		adapter.onRequestPermissionsResult(10000, new String[] { Manifest.permission.RECORD_AUDIO },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(adapter.isFinishing());
		assertEquals(null, shadowOf(adapter).getNextStartedActivity());

		// With the permission already granted, the next login goes straight to the main page.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		BillingService.login(game, null, new BillingCallback());
		assertEquals(LoginMainPage.class.getName(), pageOf(next(next(game))));
	}

	@Test
	public void forwardAndBackwardWalkThePageStack() throws Exception {
		BillingService.login(game, null, new BillingCallback());
		Activity main = next(next(game));
		main.findViewById(Res.getViewId("main_login_button_login")).performClick();
		// Going forward finishes the page being left, so back has to start a new page rather than
		// resume the old one.
		assertTrue(main.isFinishing());
		Activity login = next(main);
		assertEquals(LoginPage.class.getName(), pageOf(login));
		login.findViewById(Res.getViewId("login_button_forget_pwd")).performClick();
		Activity forget = next(login);
		assertEquals(ForgetPwdPage.class.getName(), pageOf(forget));

		forget.findViewById(Res.getViewId("title_button_back")).performClick();
		Activity loginAgain = next(forget);
		assertEquals(LoginPage.class.getName(), pageOf(loginAgain));
		loginAgain.findViewById(Res.getViewId("title_button_back")).performClick();
		Activity mainAgain = next(loginAgain);
		assertEquals(LoginMainPage.class.getName(), pageOf(mainAgain));

		// leaving the flow clears the stack: a page's back then just closes it
		mainAgain.onBackPressed();
		assertTrue(mainAgain.isFinishing());
		// A page started on its own, outside the login flow.
		BillingActivity.startPage(ForgetPwdPage.class);
		Activity lone = next(game);
		lone.onBackPressed();
		assertTrue(lone.isFinishing());
		assertEquals(null, shadowOf(lone).getNextStartedActivity());
	}

	private static String pageOf(Activity activity) {
		return activity.getIntent().getStringExtra("class");
	}

	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no page started from " + pageOf(from), intent);
		// Each call builds a fresh BillingActivity from the intent; the activity it came from is
		// left as it is.
		return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fails after 10 s; the looper is idled each round so main-thread callbacks can meet the
		// condition.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
