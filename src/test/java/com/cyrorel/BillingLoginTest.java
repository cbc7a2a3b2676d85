package com.cyrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginAutoPage;
import com.cyrorel.login.LoginMainPage;
import com.cyrorel.login.LoginPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.page.abroad.BindEmailPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.ForgetPwdPage;
import com.cyrorel.page.abroad.ForgetPwdPage2;
import com.cyrorel.page.abroad.ModifyPwdPage;
import com.cyrorel.session.base.BillingEncode;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

import accountserver.AccountServer;
import signinhost.SignInAccounts;
import signinhost.SignInActivity;

/** Login and account jobs through BillingService, called as the game's handler calls it. */
@RunWith(RobolectricTestRunner.class)
public class BillingLoginTest extends BillingTestBase {

	@Before
	public void grantStorage() {
		// Runs before every test, so every flow below has external storage write permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	// what == 2: the login UI up to its main page
	private void openLoginMain() throws Exception {
		BillingService.login(game, null, callback("action.login"));
		// next expects the pages in this order; the adapter page always opens before the main
		// page.
		next(LoginAdapterPage.class);
		next(LoginMainPage.class);
	}

	// The confirmation page reports the login after its three seconds.
	private String[] confirmed() throws Exception {
		next(BlackDialogPage.class);
		// Advances the main looper three seconds of virtual time so the page's delayed report
		// fires. result(1, ...) then expects code 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return result(1, "action.login");
	}

	private String[] snailLogin(String account, String pwd) throws Exception {
		click("main_login_button_login");
		next(LoginPage.class);
		type("login_input_account", account);
		type("login_input_pwd", pwd);
		click("login_button_login");
		return confirmed();
	}

	@Test
	public void snailAccountLoginIsKeptOnlyAfterTheGameConfirmsIt() throws Exception {
		openLoginMain();
		// Fields are type, account, password and a flag. The flag is "0" here and "1" for a random
		// account.
		assertArrayEquals(new String[]{"type.common", "player01", "secret42", "0"}, snailLogin("player01", "secret42"));
		// Nothing is kept until the game reports that its server accepted the login.
		assertNull(AccountManager.getCurrentAccount());

		// what == 22: the game server accepted it
		BillingService.loginSuccess(game);
		assertEquals("player01", AccountManager.getCurrentAccount().getAccount());
		assertEquals(1, AccountManager.getAccountList().getAll().size());

		// what == 23: switch to another account; the game server refuses it
		BillingService.loginChange(game, null, callback("action.login"));
		next(LoginAdapterPage.class);
		next(LoginMainPage.class);
		assertArrayEquals(new String[]{"type.common", "player02", "secret43", "0"}, snailLogin("player02", "secret43"));
		BillingService.loginFail(game);
		// After loginFail the refused account is neither current nor pending on the confirmation
		// page. The list still holds only player01.
		assertNull(AccountManager.getCurrentAccount());
		assertNull(com.cyrorel.data.DataCache.getInstance().blackDialogAccount);
		assertEquals(1, AccountManager.getAccountList().getAll().size());
	}

	@Test
	public void aResultNoButtonAskedForLeavesTheLoginPageWorking() throws Exception {
		openLoginMain();
		// e.g. a sign-in screen's answer reaching the page after it was made anew
		ReflectionHelpers.callInstanceMethod(page, "onActivityResult", ClassParameter.from(int.class, 64206),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		assertArrayEquals(new String[]{"type.common", "player03", "secret44", "0"}, snailLogin("player03", "secret44"));
	}

	// what == 0 for a release build: no host resource is shipped, so the built-in hosts are the ones used
	@Test
	public void releaseBuildTalksToItsHostsOverHttps() {
		// Sandbox is turned off first, and hostParams are read only after logout.
		DataCache.getInstance().isSandbox = false;
		BillingService.logout(game);
		assertTrue(DataCache.getInstance().hostParams.hostAbroad.startsWith("https://"));
		assertTrue(DataCache.getInstance().hostParams.hostCashierAbroadWeb.startsWith("https://"));
	}

	// The sign-in screen started for a result from the activity (pages started so far are skipped).
	private ShadowActivity.IntentForResult signInScreen(Activity from) throws Exception {
		ShadowActivity shadow = shadowOf(from);
		// One-element array so the lambda can store what it finds in a variable it cannot
		// reassign.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			// Drains every start-for-result queued so far. Only a SignInActivity start is kept,
			// the last one if there are several.
			for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
				if (SignInActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
					started[0] = r;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}

	@Test
	public void facebookPlayerWhoseTokenExpiredSignsInAgain() throws Exception {
		Account account = new Account();
		account.setType("type.facebook");
		AccountManager.setCurrentAccount(account);
		// An expiry one millisecond in the past makes the token expired, so the auto page has to
		// open the sign-in screen.
		AccessToken.setCurrentAccessToken(new AccessToken("old", "f1001", "Fay", System.currentTimeMillis() - 1));
		BillingService.login(game, null, callback("action.login"));
		next(LoginAdapterPage.class);
		next(LoginAutoPage.class);
		shadowOf(page).receiveResult(signInScreen(page).intent, Activity.RESULT_OK,
				SignInActivity.signedIn("facebook", "f1001", "Fay", null));
		String[] login = confirmed();
		// Only type, name and id are compared; the remaining fields are not checked.
		assertArrayEquals(new String[]{"type.facebook", "Fay", "f1001"}, Arrays.copyOf(login, 3));
	}

	@Test
	public void facebookMeWithoutANameStillLogsIn() throws Exception {
		BillingService.loginDirect(game, null, "type.facebook", callback("action.login"));
		BillingService.onActivityResultForLoginDirect(game, "type.facebook", signInScreen(game).requestCode,
				Activity.RESULT_OK, SignInActivity.signedIn("facebook", "f1002", null, null));
		String[] login = result(1, "action.login");
		// A missing name is reported as "", not null.
		assertEquals("", login[1]);
		assertEquals("f1002", login[2]);
	}

	@Test
	public void amazonSignInLeftReportsZero() throws Exception {
		BillingService.loginDirect(game, null, "type.amazon", callback("action.login"));
		Intent[] screen = new Intent[1];
		waitFor(() -> (screen[0] = shadowOf(game).getNextStartedActivity()) != null
				&& SignInActivity.class.getName().equals(screen[0].getComponent().getClassName()));
		Robolectric.buildActivity(SignInActivity.class, screen[0]).setup().get().onBackPressed();
		// Backing out reports code 0 with no data.
		assertNull(result(0, "action.login"));
	}

	@Test
	public void kakaoLoginWithoutAProfileReportsZero() throws Exception {
		BillingService.setVersion(BillingVersion.KAKAO);
		// Clears any stored Kakao sign-in so the first attempt starts empty. It is removed again
		// at the end so later tests do not inherit it.
		SignInAccounts.remove("kakao");
		// the player backs out of the Kakao sign-in screen
		BillingService.login(game, null, callback("action.login"));
		next(LoginStartPage.class);
		shadowOf(page).receiveResult(signInScreen(page).intent, Activity.RESULT_CANCELED, null);
		assertNull(result(0, "action.login"));
		// then signs in, but Kakao's profile request fails (its ids are numbers)
		BillingService.login(game, null, callback("action.login"));
		next(LoginStartPage.class);
		shadowOf(page).receiveResult(signInScreen(page).intent, Activity.RESULT_OK,
				SignInActivity.signedIn("kakao", "kim", "Kim", null));
		// Even with the sign-in screen's OK, the login still ends with code 0 and no data.
		assertNull(result(0, "action.login"));
		SignInAccounts.remove("kakao");
	}

	@Test
	public void randomAccountIsMadeOnTheServer() throws Exception {
		openLoginMain();
		click("main_login_button_random_register");
		String[] random = confirmed();
		assertEquals("type.random", random[0]);
		// A random account is the one case where the flag is "1".
		assertEquals("1", random[3]);
		AccountServer.Account onServer = server.account(random[1]);
		assertNotNull(onServer);
		// The server keeps only the MD5 of the password, so the password the game received must
		// hash to it.
		assertEquals(BillingEncode.MD5(random[2]), onServer.md5Pwd);
	}

	// A Snail account of the server that logs in and is accepted by the game server.
	private void registered(String email, String pwd) throws Exception {
		String aid = server.addAccount(email, pwd);
		openLoginMain();
		snailLogin(email, pwd);
		// what == 22, then the game server's aid for it (setAccountId)
		BillingService.loginSuccess(game);
		// setAccountId follows loginSuccess, the order the game uses.
		BillingService.setAccountId(game, aid);
	}

	@Test
	public void userCentreBindsAnEmailThenChangesThePassword() throws Exception {
		registered("ann@example.com", "secret42");

		BillingService.bindEmailButton(game, callback("action.bind.email", "action.modify.pwd"));
		next(BindEmailPage.class);
		type("bind_email_input", "ann.mail@example.com");
		click("bind_email_button_captcha");
		// The captcha is mailed asynchronously; the code is read from the server's outbox once it
		// appears.
		waitFor(() -> server.outbox.containsKey("ann.mail@example.com"));
		type("bind_email_input_captcha", server.outbox.get("ann.mail@example.com"));
		click("bind_email_button");
		assertArrayEquals(new String[]{"ann.mail@example.com"}, result(1, "action.bind.email"));
		// Binding sets emailAuth on the original account, not on the new address.
		assertTrue(server.account("ann@example.com").emailAuth);

		BillingService.modifyPwdButton(game, callback("action.modify.pwd"));
		next(ModifyPwdPage.class);
		type("modify_pwd_input_old_pwd", "secret42");
		type("modify_pwd_input_new_pwd1", "better57");
		type("modify_pwd_input_new_pwd2", "better57");
		click("modify_pwd_button");
		assertArrayEquals(new String[]{"better57"}, result(1, "action.modify.pwd"));
		assertEquals(BillingEncode.MD5("better57"), server.account("ann@example.com").md5Pwd);
		// The locally stored account must hold the new password as well as the server's hash.
		assertEquals("better57", AccountManager.getCurrentAccount().getPwd());
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
		registered("bob@example.com", "secret42");
		BillingService.bindEmailButton(game, callback("action.bind.email"));
		next(BindEmailPage.class);
		type("bind_email_input", "bob@example.com");
		click("bind_email_button_captcha");
		waitFor(() -> server.outbox.containsKey("bob@example.com"));
		// Removed, not read, so the later wait only passes once the reset code is mailed.
		type("bind_email_input_captcha", server.outbox.remove("bob@example.com"));
		click("bind_email_button");
		result(1, "action.bind.email");

		BillingService.loginChange(game, null, callback("action.login"));
		next(LoginAdapterPage.class);
		next(LoginMainPage.class);
		click("main_login_button_login");
		next(LoginPage.class);
		click("login_button_forget_pwd");
		next(ForgetPwdPage.class);
		type("forget_pwd_input_account", "bob@example.com");
		click("forget_pwd_button_check");
		// The reset button is pressed only after the account check shows this layout.
		waitFor(() -> view("forget_pwd_layout").getVisibility() == android.view.View.VISIBLE);
		click("forget_pwd_button");
		next(ForgetPwdPage2.class);
		waitFor(() -> server.outbox.containsKey("bob@example.com"));
		type("forget_pwd_input_captcha", server.outbox.get("bob@example.com"));
		type("forget_pwd_input_pwd", "fresh58x");
		type("forget_pwd_input_pwd2", "fresh58x");
		click("forget_pwd_button");
		// The reset completes asynchronously, so the test polls until the server holds the new
		// hash.
		waitFor(() -> BillingEncode.MD5("fresh58x").equals(server.account("bob@example.com").md5Pwd));
	}

	@Test
	public void googleIsBoundToTheSnailAccountAndTheBindIsChecked() throws Exception {
		registered("cat@example.com", "secret42");
		BillingService.checkCurrentAccountBindThird(game, callback("action.bind.third.check"));
		// No bind yet, so all three flags are "0". After the Google bind the first becomes "1".
		assertArrayEquals(new String[]{"0", "0", "0"}, result(1, "action.bind.third.check"));

		// a Google sign-in that brings no ID token binds nothing
		BillingService.snailAccountBindThird(game, "type.google", callback("action.bind.third"));
		Bundle noToken = new Bundle();
		noToken.putString(SignInAccounts.ID, "g2002");
		noToken.putString(SignInAccounts.EMAIL, "cat.g@example.com");
		// The stored Google account has an id and email but no ID token.
		SignInAccounts.put("google", noToken);
		BillingService.onActivityResultForLoginDirect(game, "type.google", signInScreen(game).requestCode,
				Activity.RESULT_OK, new Intent().putExtras(noToken));
		// Without the token the bind ends with code 0 and no data, and nothing is bound.
		assertNull(result(0, "action.bind.third"));

		BillingService.snailAccountBindThird(game, "type.google", callback("action.bind.third"));
		// the game's onActivityResult hands the sign-in result on
		BillingService.onActivityResultForLoginDirect(game, "type.google", signInScreen(game).requestCode,
				Activity.RESULT_OK, SignInActivity.signedIn("google", "g2002", "Cat", "cat.g@example.com"));
		// A successful bind reports code 1 with no data.
		assertNull(result(1, "action.bind.third"));
		assertTrue(server.account("cat@example.com").partners.contains(AccountServer.PARTNER_GOOGLE));

		BillingService.checkCurrentAccountBindThird(game, callback("action.bind.third.check"));
		assertArrayEquals(new String[]{"1", "0", "0"}, result(1, "action.bind.third.check"));
	}
}
