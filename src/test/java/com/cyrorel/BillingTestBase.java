package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.util.Res;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import accountserver.AccountServer;
import accountserver.PaymentEndpoints;

/** The game's side of the tests: its activity, the SDK settings its handler makes, the server, the pages. */
public abstract class BillingTestBase {
	protected AccountServer server;
	protected PaymentEndpoints payments;
	protected Activity game;
	protected Activity page;
	/**
	 * Each entry is {code, action, args} in arrival order; result() takes them from the front, so
	 * an entry left unread by one check is what the next check sees.
	 */
	protected final List<Object[]> results = new ArrayList<Object[]>();
	private final List<ActivityController<BillingActivity>> pages = new ArrayList<ActivityController<BillingActivity>>();

	@Before
	public void startGame() throws Exception {
		server = startServer();
		payments = server.payments;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// what == 0 (debug mode) and what == 1 of SnailJointOperationHandler
		DataCache.getInstance().isSandbox = true;
		BillingService.setGameId("129");
		BillingService.setLanguage(BillingLanguage.JAPANESE);
		BillingService.setVersion(BillingVersion.GOOGLE_JAPAN);
		BillingService.setServerId("7");
		// Cleared on every start so a value left by an earlier test does not carry into this one.
		DataCache.getInstance().blackDialogAccount = null;
		AccountManager.initAccountManager(game);
		AccountManager.clearCurrentAccount();
	}

	// The shipped sandbox host is port 8790 of this machine; another test run may hold it a while.
	private static AccountServer startServer() throws Exception {
		// Up to 301 tries 100 ms apart, about 30 s, before the BindException reaches the test.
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

	@After
	public void stopServer() {
		server.stop();
		// A page's send-code countdown ticks on for a minute; with the page's window closed, a tick
		// lays nothing out while a later test's application is being set up.
		for (ActivityController<BillingActivity> opened : pages) {
			// Closing the page's window here makes a later countdown tick a no-op instead of
			// touching the next test's setup.
			opened.close();
		}
	}

	protected BillingCallback callback(String... actions) {
		BillingCallback cb = new BillingCallback();
		for (String action : actions) {
			cb.addAction(action, (code, act, args) -> results.add(new Object[]{code, act, args}));
		}
		return cb;
	}

	/**
	 * Each round runs the main looper's queued work first, so a condition set from a posted
	 * callback is seen; up to 3000 rounds 10 ms apart, about 30 s.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next result and returns its args after checking code and action. */
	protected String[] result(int code, String action) throws Exception {
		waitFor(() -> !results.isEmpty());
		Object[] r = results.remove(0);
		assertEquals(action, r[1]);
		assertEquals(code, r[0]);
		// The callbacks registered by callback() always store a String[] here; null when the
		// action had no args.
		return (String[]) r[2];
	}

	/** The next page started, running in its BillingActivity (other activities started meanwhile are skipped). */
	protected Activity next(Class<?> pageClass) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(game).getNextStartedActivity();
			// Intents for any other activity are consumed and dropped, so they never block the
			// next call.
			while (i != null && !BillingActivity.class.getName().equals(i.getComponent().getClassName())) {
				i = shadowOf(game).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		Intent intent = started[0];
		assertEquals(pageClass.getName(), intent.getStringExtra("class"));
		ActivityController<BillingActivity> opened = Robolectric.buildActivity(BillingActivity.class, intent).setup();
		// Kept so stopServer can close the page after the test.
		pages.add(opened);
		page = opened.get();
		return page;
	}

	protected View view(String id) {
		return page.findViewById(Res.getViewId(id));
	}

	protected void type(String id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected void click(String id) {
		view(id).performClick();
	}
}
