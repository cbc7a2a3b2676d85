package com.cyrorel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingLanguage;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/** The game's float button opens the user centre, whose rows follow what the server reports of the account. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private AccountServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = new AccountServer().start(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		BillingService.setGameId("129");
		BillingService.setVersion(BillingVersion.GOOGLE_JAPAN);
		BillingService.setLanguage(BillingLanguage.JAPANESE);
		BillingService.setServerId("1");
		AccountManager.initAccountManager(game);
		Account account = new Account();
		account.setType("type.common");
		account.setAccount("player@example.com");
		account.setPwd("abc12345");
		account.setAid(server.addAccount("player@example.com", "abc12345"));
		AccountManager.setAccount(account);
		LoginHttpApp.sessionId = null;
	}

	@After
	public void tearDown() {
		BillingService.userCenterFloatViewDestory(game);
		server.stop();
	}

	private static FloatView find(View view) {
		if (view instanceof FloatView) {
			return (FloatView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				FloatView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void floatButtonOpensTheUserCentreWithTheServersAccount() throws Exception {
		Bundle extra = new Bundle();
		extra.putIntArray("extra.key.is.float.button.visible", new int[] { 1, 1, 1, 0, 0 });
		extra.putIntArray("extra.key.is.float.url.in.browser", new int[] { 1, 1, 1, 1, 1 });
		BillingService.userCenterFloatViewShow(game, extra, null);
		DataCache.getInstance().hostParams.hostAbroad = server.url();

		FloatView floatView = find(game.getWindow().getDecorView());
		assertNotNull(floatView);
		ViewGroup menu = (ViewGroup) floatView.getChildAt(1);
		assertEquals(View.GONE, menu.getVisibility());
		tap(floatView.getChildAt(0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(3, menu.getChildCount());
		assertEquals("User center", ((TextView) menu.getChildAt(0)).getText().toString());

		menu.getChildAt(0).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(UserCenterPage.class.getName(), intent.getStringExtra("class"));
		Activity center = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
		ListView list = (ListView) center.findViewById(Res.getViewId("user_center_list_view"));
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null) {
			assertTrue("no user info", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// a common account: e-mail (not bound on the server), change password, customer service
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("E-mail", ((TextView) row.findViewById(Res.getViewId("user_center_item_text"))).getText().toString());
		assertEquals("Not bound", ((TextView) row.findViewById(Res.getViewId("user_center_item_text2"))).getText().toString());
	}
}
