package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gl2jni.GL2JNIActivity;
import com.android.vending.billing.PlayStoreStandIn;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.AccountManager;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.login.LoginMainPage;
import com.cyrorel.login.LoginPage;
import com.cyrorel.page.abroad.BindEmailPage;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.util.Res;
import com.facebook.share.internal.ShareActivity;
import com.google.android.gms.games.Games;
import com.snail.pushservice.TimerNotification;
import com.snail.pushservice.TimerNotificationReceiver;
import com.snail.twitter.util.TwitterShareWebview;

import accountserver.AccountServer;
import accountserver.PaymentEndpoints;
import gamehost.Engine;
import gamehost.TwitterServer;
import signinhost.SignInAccounts;
import signinhost.SignInActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's jobs as the engine calls them, checked on what the engine stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class SnailJointOperationSDKTest {

	/**
	 * Null until startGame runs; tearDown uses it to decide whether there is a session to log out.
	 */
	private ActivityController<GL2JNIActivity> controller;
	private Activity page;

	@Before
	public void setUp() throws Exception {
		// Engine keeps its calls statically, so they are cleared to leave each test only its own
		// calls.
		Engine.clear();
		// a fresh device: nobody signed in to the outside services, no context kept from an earlier test
		for (String service : new String[] { "facebook", "google", "twitter" }) {
			SignInAccounts.remove(service);
		}
		// Robolectric gives every test a new application, but this static field would keep the
		// previous one.
		Field context = TimerNotification.class.getDeclaredField("sContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@After
	public void tearDown() {
		// logout takes the float view down (it outlives the activity otherwise)
		if (controller != null) {
			SnailJointOperationSDK.logout();
			idle();
		}
	}

	/** Starts the game from the launcher intent and plays the engine's first calls. */
	private GL2JNIActivity startGame() {
		Context app = RuntimeEnvironment.getApplication();
		// the player allowed the storage the account pages keep the login in
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// a fresh install: no account kept from an earlier test
		AccountManager.initAccountManager(app);
		AccountManager.removeAllAccount();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry in the manifest has to start the game activity.
		assertEquals(GL2JNIActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so onResume() reaches the engine before OnInit.
		controller = Robolectric.buildActivity(GL2JNIActivity.class, launch).setup();
		SnailJointOperationSDK.appSetting(SnailJointOperationSDK.SNAIL_SCREEN_ORIENTATION_LANDSCAPE, 1);
		SnailJointOperationSDK.init("129", "appkey", "1", "secret", SnailJointOperationSDK.ChannelName());
		// Runs the queued init work so that OnInit(0) reaches the engine.
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the engine has received a call starting with prefix. */
	private static String waitEngine(String prefix) throws InterruptedException {
		// Up to 500 rounds; returning null lets the caller's assertEquals show the call it
		// expected.
		for (int i = 0; i < 500; i++) {
			idle();
			String call = Engine.await(prefix, 20);
			if (call != null) {
				return call;
			}
		}
		return null;
	}

	private static List<String> received(String name) {
		List<String> out = new ArrayList<String>();
		for (String c : Engine.calls()) {
			// The "(" keeps OnLogin from matching OnLoginEx.
			if (c.startsWith(name + "(")) {
				out.add(c);
			}
		}
		return out;
	}

	private static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no button " + text, v);
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		// contentEquals compares the text whatever CharSequence the view holds; the first match in
		// depth-first order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void startConnectsEngineAndInitReportsSuccess() {
		startGame();
		assertTrue(GL2JNIActivity.getSetUpPath().endsWith(File.separator));
		// Starting the game yields exactly these two calls, in this order.
		assertEquals(Arrays.asList("onResume()", "OnInit(0)"), Engine.calls());
		controller.pause().stop().destroy();
		assertTrue(Engine.calls().containsAll(Arrays.asList("onPause()", "onDestroy()")));
	}

	/** Plays the Facebook dialog: the user presses button, its result comes back to the game. */
	private void answerFacebook(GL2JNIActivity act, String button) {
		idle();
		// Robolectric only records started activities, so the share dialog is built here from the
		// recorded intent.
		ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
		Activity dialog = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
		click(dialog.getWindow().getDecorView(), button);
		// Hands the dialog's result back to the game, as the system would.
		shadowOf(act).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
	}

	@Test
	public void shareFacebookReportsPostCancelAndError() {
		GL2JNIActivity act = startGame();
		SnailJointOperationSDK.shareFacebook("Title", "Sub", "desc", "https://game.example/", "https://game.example/a.png", "");
		answerFacebook(act, "Post");
		SnailJointOperationSDK.shareFacebook("Title", "Sub", "desc", "https://game.example/", "https://game.example/a.png", "");
		answerFacebook(act, "Cancel");
		// A link without a scheme and no picture gives error 2, with no dialog shown.
		SnailJointOperationSDK.shareFacebook("Title", "Sub", "desc", "game.example", "", "");
		// this game shows no prevent-addiction page: the call shares nothing
		SnailJointOperationSDK.showPreventAddictionView();
		idle();
		// Neither the failed share nor the addiction call started an activity.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("OnShareFacebook(1)", "OnShareFacebook(0)", "OnShareFacebook(2)"), received("OnShareFacebook"));
	}

	@Test
	public void facebookInviteReportsSentOrNot() {
		GL2JNIActivity act = startGame();
		SnailJointOperationSDK.requsetFBFriendsInvite("https://game.example/app", "https://game.example/a.png");
		answerFacebook(act, "Invite");
		SnailJointOperationSDK.requsetFBFriendsInvite("https://game.example/app", "https://game.example/a.png");
		answerFacebook(act, "Cancel");
		// A cancelled invite reports -1, whereas a cancelled share reports 0.
		assertEquals(Arrays.asList("onRequsetFBFriendInvite(1)", "onRequsetFBFriendInvite(-1)"), received("onRequsetFBFriendInvite"));
	}

	@Test
	public void showWebViewOpensNoticePage() {
		GL2JNIActivity act = startGame();
		SnailJointOperationSDK.showWebView("");
		idle();
		assertNull(shadowOf(act).getNextStartedActivity());
		// Nothing is fetched; the test checks only the URL handed to the WebView.
		SnailJointOperationSDK.showWebView("http://127.0.0.1:1/notice.html");
		idle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(NoticeWebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity notice = Robolectric.buildActivity(NoticeWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) notice.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:1/notice.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The user's browser: signs in on the authorization page and follows it back to the game. */
	private void authorizeTwitter(GL2JNIActivity act) throws Exception {
		Intent web = null;
		// The browser launch can come from background work, so the loop sleeps between looper
		// runs.
		for (int i = 0; i < 500 && web == null; i++) {
			idle();
			web = shadowOf(act).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(TwitterShareWebview.class.getName(), web.getComponent().getClassName());
		// The "token" extra is the authorization URL; without following redirects, its Location
		// header is the callback to the game.
		HttpURLConnection c = (HttpURLConnection) new URL(web.getStringExtra("token")).openConnection();
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		Activity page = Robolectric.buildActivity(TwitterShareWebview.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		// the authorization page's own links and redirects load in the page
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, web.getStringExtra("token")));
		assertNull(shadowOf(page).getNextStartedActivity());
		// The callback URL is intercepted and sent to the game as an intent carrying it as data.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(Uri.parse(callback), back.getData());
		assertEquals(GL2JNIActivity.class.getName(), act.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// The game is already running, so the callback arrives through onNewIntent.
		controller.newIntent(back);
	}

	private static Dialog waitTwitterDialog() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a showing dialog with the send button counts; other dialogs are passed over.
			if (d != null && d.isShowing() && d.findViewById(R.id.twitter_dialog_send) != null) {
				return d;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void shareTwitterLoggedOutThenLoggedIn() throws Exception {
		// The port is freed in finally even if an assertion fails.
		TwitterServer twitter = new TwitterServer("player", 8791);
		try {
			GL2JNIActivity act = startGame();
			SnailJointOperationSDK.shareTwitter("Join me", "https://game.example/shop", twitter.pictureUrl());
			idle();
			authorizeTwitter(act);
			Dialog dialog = waitTwitterDialog();
			dialog.findViewById(R.id.twitter_dialog_send).performClick();
			assertEquals("OnShareTwitter(1)", waitEngine("OnShareTwitter"));
			// The tweet text is the message and link joined by a newline.
			assertEquals(Arrays.asList("Join me\nhttps://game.example/shop"), twitter.tweets());

			Engine.clear();
			SnailJointOperationSDK.shareTwitter("Again", "https://game.example/shop", twitter.pictureUrl());
			idle();
			// Already authorized, so the second share opens no browser.
			assertNull(shadowOf(act).getNextStartedActivity());
			waitTwitterDialog().findViewById(R.id.twitter_dialog_cancel).performClick();
			assertEquals("OnShareTwitter(0)", waitEngine("OnShareTwitter"));
			// Cancelling posts nothing, so the count stays 1.
			assertEquals(1, twitter.tweets().size());
		} finally {
			twitter.stop();
		}
	}

	private static void writeConfig(String text) throws Exception {
		// The setup path already ends with a separator, as
		// startConnectsEngineAndInitReportsSuccess checks.
		FileWriter w = new FileWriter(GL2JNIActivity.getSetUpPath() + "config.ini");
		w.write(text);
		w.close();
	}

	@Test
	public void watchersReportWhatConfigIniNames() throws Exception {
		GL2JNIActivity act = startGame();
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.tool";
		shadowOf(act.getPackageManager()).installPackage(cheat);
		// count=2 lists two packages; one installed match is enough to report.
		writeConfig("[InstalledIllegalApp]\nisON=1\ncount=2\nvalue0=com.other.tool\nvalue1=com.cheat.tool\n"
				+ "[FreeMemory]\nwarnvalue=100000000\n");
		SnailJointOperationSDK.startCheckIllegalApp();
		SnailJointOperationSDK.startMemoryWatcher();
		// The watchers run on their own schedule, so the waits are longer here.
		assertNotNull(Engine.await("onInstallIllegaLApp()", 5000));
		assertNotNull(Engine.await("onNotEnoughMemorySize()", 5000));
	}

	/** The host: runs the main looper and shows each account page the SDK starts, until the engine gets prefix. */
	private String runUntil(String prefix) throws Exception {
		for (int i = 0; i < 300; i++) {
			// idleFor moves the looper clock 50 ms per round so delayed posts run; 300 rounds
			// cover 15 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			showPages();
			String call = Engine.await(prefix, 10);
			if (call != null) {
				return call;
			}
		}
		return null;
	}

	private void showPages() {
		Intent i;
		// Drains every started activity; account pages come in as BillingActivity, only the latest
		// is kept, and others are dropped.
		while ((i = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && BillingActivity.class.getName().equals(i.getComponent().getClassName())) {
				page = Robolectric.buildActivity(BillingActivity.class, i).setup().get();
			}
		}
	}

	/** Waits until the account page of pageClass shows. */
	private Activity page(Class<?> pageClass) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			showPages();
			// The "class" extra names which account page the BillingActivity shows.
			if (page != null && pageClass.getName().equals(page.getIntent().getStringExtra("class"))) {
				return page;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no page " + pageClass.getSimpleName());
	}

	private void tap(String id) {
		page.findViewById(Res.getViewId(id)).performClick();
	}

	private void type(String id, String text) {
		((TextView) page.findViewById(Res.getViewId(id))).setText(text);
	}

	/** The player signs in to a service on its sign-in screen, started from the login page. */
	private Bundle signIn(String service, String id, String name, String email) {
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
		// The sign-in result is given directly; the returned entry holds that service's token and
		// secret.
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, SignInActivity.signedIn(service, id, name, email));
		return SignInAccounts.get(service);
	}

	// The shipped sandbox host is port 8790 of this machine; another test run may hold it a while.
	private static AccountServer startServer() throws Exception {
		// Waits up to 300 × 100 ms = 30 s for the port, then rethrows the BindException.
		for (int i = 0; ; i++) {
			try {
				return new AccountServer().start(8790);
			} catch (java.net.BindException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Logs in with a snail account and has the game server accept it with its account id. */
	private void snailLogin(AccountServer server) throws Exception {
		server.addAccount("player01", "secret42");
		SnailJointOperationSDK.login("1");
		page(LoginMainPage.class);
		tap("main_login_button_login");
		page(LoginPage.class);
		type("login_input_account", "player01");
		type("login_input_pwd", "secret42");
		tap("login_button_login");
		assertEquals("OnLogin(2, player01, secret42)", runUntil("OnLogin("));
		// The game server's acceptance; idle runs whatever the SDK does in response.
		SnailJointOperationSDK.OnGameLoginRes(0, "player01", "");
		idle();
	}

	@Test
	public void loginReportsSnailFacebookGoogleAndTwitterAccounts() throws Exception {
		AccountServer server = startServer();
		try {
			startGame();
			snailLogin(server);

			SnailJointOperationSDK.switchAccount();
			page(LoginMainPage.class);
			tap("main_login_button_facebook");
			Bundle fb = signIn("facebook", "f-11", "Ann", "ann@example.com");
			String token = fb.getString(SignInAccounts.TOKEN);
			// Each service formats the login differently: Facebook adds ",<id>", Google
			// ",<id>,1,v3", Twitter ",<id>$<secret>".
			assertEquals("OnLoginEx(2, f-11, " + token + ", #facebook_gmid" + token + ",f-11, FaceBook)", runUntil("OnLoginEx("));

			// Cleared so the record holds only this login's OnLoginEx.
			Engine.clear();
			SnailJointOperationSDK.switchAccount();
			page(LoginMainPage.class);
			tap("main_login_button_google");
			token = signIn("google", "g-42", "Hanako", "hanako@example.com").getString(SignInAccounts.TOKEN);
			assertEquals("OnLoginEx(2, g-42, " + token + ", #google_gmid" + token + ",g-42,1,v3, google)", runUntil("OnLoginEx("));

			Engine.clear();
			SnailJointOperationSDK.switchAccount();
			page(LoginMainPage.class);
			tap("main_login_button_twitter");
			Bundle tw = signIn("twitter", "7001", "taro", "");
			token = tw.getString(SignInAccounts.TOKEN);
			assertEquals("OnLoginEx(2, 7001, " + token + ", #twitter_gmid" + token + ",7001$" + tw.getString(SignInAccounts.SECRET)
					+ ", twitter)", runUntil("OnLoginEx("));
		} finally {
			server.stop();
		}
	}

	@Test
	public void orderGivesTheServersNumberAndGooglePlayStaysUnpaid() throws Exception {
		AccountServer server = startServer();
		PaymentEndpoints payments = server.payments;
		PlayStoreStandIn store = PlayStoreStandIn.install(RuntimeEnvironment.getApplication());
		try {
			GL2JNIActivity act = startGame();
			snailLogin(server);
			SnailJointOperationSDK.submitLoginRoleInfo(3, "Hero", "1", "7", "Server 7", "player01",
					server.account("player01").aid, "r1", 0);
			SnailJointOperationSDK.createOrderNo("129", "7", server.account("player01").aid, "1290601",
					"com.snailgamejp.chime.120", "120 chime");
			String call = runUntil("OnCreateOrderNoRes(");
			// The order number is the text between the parentheses.
			String orderNo = call.substring("OnCreateOrderNoRes(".length(), call.length() - 1);
			assertEquals("com.snailgamejp.chime.120", payments.order(orderNo).productId);

			SnailJointOperationSDK.payProduct("player01", orderNo, "com.snailgamejp.chime.120", "120 chime", "0.99", "",
					"", "", "", "", "");
			Activity buy = page(GooglePlayPage.class);
			// Waits until the page has launched the store's purchase request.
			for (int i = 0; i < 300 && shadowOf(buy).getLastIntentSenderRequest() == null; i++) {
				idle();
				Thread.sleep(10);
			}
			store.finishBuyScreen(buy);
			for (int i = 0; i < 300 && !buy.isFinishing(); i++) {
				idle();
				Thread.sleep(10);
			}
			// After the buy screen closes the order is still "created", and the engine receives no
			// payment call.
			assertEquals("created", payments.order(orderNo).state);
			assertEquals(Arrays.asList("onResume()", "OnInit(0)", "OnLogin(2, player01, secret42)", "OnCreateOrderNoRes(" + orderNo + ")"),
					Engine.calls());
		} finally {
			server.stop();
		}
	}

	@Test
	public void roleLoginShowsFloatViewAndUserCentreBindsEmail() throws Exception {
		AccountServer server = startServer();
		try {
			GL2JNIActivity act = startGame();
			// Push is pointed at loopback port 1 so the push service has an address.
			writeConfig("[pushAddress]\nvalue=127.0.0.1\nport=1\n");
			snailLogin(server);
			SnailJointOperationSDK.submitLoginRoleInfo(7, "Hero", "1", "7", "Server 7", "player01",
					server.account("player01").aid, "r1", 0);
			idle();
			// Role type 7 shows the float view but starts no push service; type 8 starts
			// PushService.
			assertNull(shadowOf(act.getApplication()).peekNextStartedService());
			assertNotNull(findFloat(act.getWindow().getDecorView()));
			SnailJointOperationSDK.submitLoginRoleInfo(8, "Hero", "1", "7", "Server 7", "player01",
					server.account("player01").aid, "r1", 0);
			idle();
			assertEquals("com.snail.pushservice.PushService", shadowOf(act.getApplication()).getNextStartedService()
					.getComponent().getClassName());

			SnailJointOperationSDK.enterUserCenter();
			page(UserCenterPage.class);
			ListView list = (ListView) page.findViewById(Res.getViewId("user_center_list_view"));
			// The list's adapter is set later, so the click waits for it.
			for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
				idle();
				Thread.sleep(10);
			}
			// The first item opens the email binding page.
			list.performItemClick(null, 0, 0);
			page(BindEmailPage.class);
			type("bind_email_input", "player01@example.com");
			tap("bind_email_button_captcha");
			// The server's outbox receives the captcha under the address it was sent to.
			for (int i = 0; i < 300 && !server.outbox.containsKey("player01@example.com"); i++) {
				idle();
				Thread.sleep(10);
			}
			type("bind_email_input_captcha", server.outbox.get("player01@example.com"));
			tap("bind_email_button");
			assertEquals("onBindEmail()", runUntil("onBindEmail("));

			// a relaunch after exitApp(""): the new game screen gets its own float button
			SnailJointOperationSDK.exitApp("");
			controller.pause().stop().destroy();
			// Replacing the controller makes tearDown log out the new game screen.
			controller = Robolectric.buildActivity(GL2JNIActivity.class, act.getIntent()).setup();
			act = controller.get();
			SnailJointOperationSDK.submitLoginRoleInfo(7, "Hero", "1", "7", "Server 7", "player01",
					server.account("player01").aid, "r1", 0);
			idle();
			assertNotNull(findFloat(act.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void achievementsNeedTheGoogleSignIn() throws Exception {
		AccountServer server = startServer();
		try {
			GL2JNIActivity act = startGame();
			SnailJointOperationSDK.showAchievment();
			idle();
			assertEquals("Please sign in to view achievements.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			SnailJointOperationSDK.login("1");
			page(LoginMainPage.class);
			tap("main_login_button_google");
			signIn("google", "g-42", "Hanako", "hanako@example.com");
			runUntil("OnLoginEx(");
			SnailJointOperationSDK.unLockAchievment("first_win");
			SnailJointOperationSDK.showAchievment();
			idle();
			// One unlock counts as one step.
			assertEquals(1, Games.Achievements.getSteps(GoogleApiService.getGoogleApiClient(), "first_win"));
			assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
					shadowOf(act).getNextStartedActivityForResult().intent.getAction());
			// a device with no achievements page shows the error instead
			shadowOf(act.getApplication()).checkActivities(true);
			SnailJointOperationSDK.showAchievment();
			idle();
			assertEquals("Could not display achievements due to some reasons of your device.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void startANotifySchedulesWholeMinutesAhead() {
		GL2JNIActivity act = startGame();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		SnailJointOperationSDK.startANotify(0, "Panda", "Come back");
		// A delay of 0 schedules no alarm.
		assertNull(alarms.getNextScheduledAlarm());
		long now = System.currentTimeMillis();
		SnailJointOperationSDK.startANotify(150, "Panda", "Come back");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 150 gives an alarm 120000 ms ahead, two whole minutes; the extra 5 s covers time passing
		// before the call.
		long in = alarm.getTriggerAtMs() - now;
		assertTrue("alarm in " + in + " ms", in >= 120000 && in < 125000);
		// Runs the receiver with the alarm's saved intent, as firing the alarm would.
		new TimerNotificationReceiver().onReceive(act.getApplication(), shadowOf(alarm.operation).getSavedIntent());
		Notification shown = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("GL2JNI", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.notification, shown.getSmallIcon().getResId());
	}

	@Test
	public void gettersReadTheDevice() {
		GL2JNIActivity act = startGame();
		List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		running.add(installRunning(act, "com.zeta.chat", "Zeta", 0));
		running.add(installRunning(act, "com.alpha.maps", "Alpha", 0));
		running.add(installRunning(act, "com.vendor.ui", "Vendor UI", ApplicationInfo.FLAG_SYSTEM));
		shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
		// The system-flagged app is left out, and labels come out sorted, so Alpha precedes Zeta.
		assertEquals("Alpha,Zeta", SnailJointOperationSDK.getRunningNowPackages());

		act.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putString("XMPP_TOKEN", "tok-1").commit();
		// The value returned is the stored XMPP_TOKEN preference.
		assertEquals("tok-1", SnailJointOperationSDK.getMacAddress());
		// The package path gets a trailing "/".
		assertEquals(act.getPackageResourcePath() + "/", SnailJointOperationSDK.getPackagePath());
		assertEquals("com.android.gl2jni", SnailJointOperationSDK.returnPackageName());
	}

	private static ActivityManager.RunningAppProcessInfo installRunning(Activity act, String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(act.getPackageManager()).installPackage(info);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000, new String[] { pkg });
		return process;
	}

	private static View findFloat(View v) {
		// Matched by simple class name.
		if (v.getClass().getSimpleName().equals("FloatView")) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findFloat(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
