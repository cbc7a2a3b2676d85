package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.PlayStoreStandIn;
import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.PaymentOrderPage;
import com.cyrorel.page.payment.PaymentStateSelectPage;
import com.cyrorel.page.payment.PaymentWebViewPage;
import com.cyrorel.util.Res;
import com.naver.android.appstore.iap.NIAPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import signinhost.SignInAccounts;
import tw.com.mycard.paymentsdk.PaySDKActivity;

/** Orders and payments through BillingService, called as the game's handler calls it. */
@RunWith(RobolectricTestRunner.class)
public class BillingPaymentTest extends BillingTestBase {
	private String aid;

	@Before
	public void signIn() {
		// a third-party player whose aid the game server handed in (setAccountId)
		aid = server.addThirdPartyAccount();
		Account account = new Account();
		account.setType("type.google");
		account.setAccount("player@example.com");
		account.setAid(aid);
		// Only this in-memory account is set; no login page runs before the payment tests.
		AccountManager.setCurrentAccount(account);
	}

	// what == 8: the order for Google Play (platform 100)
	private String createOrder(String platformId, String productId, String price) throws Exception {
		BillingService.createOrderAbroad(game, platformId, productId, price, "Gems", "TWD", price, null,
				callback("action.create.order"));
		// The first field of the order result is the order number that the payment calls take.
		return result(1, "action.create.order")[0];
	}

	@Test
	public void googlePlayDeliversNothingTheSignatureCheckRefuses() throws Exception {
		PlayStoreStandIn store = PlayStoreStandIn.install(RuntimeEnvironment.getApplication());
		String orderNo = createOrder("100", "gem_100", null);

		// what == 4: the user backs out of the store's buy screen
		BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
		Activity page = next(GooglePlayPage.class);
		ShadowActivity shadow = shadowOf(page);
		// Waits until the page has launched the store's buy screen through an intent sender.
		waitFor(() -> shadow.getLastIntentSenderRequest() != null);
		store.finishBuyScreen(page);
		waitFor(page::isFinishing);
		assertEquals("PurchaseFinished USER CANCEL", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		// A cancel reports nothing to the game and leaves the order "created".
		assertEquals("created", payments.order(orderNo).state);

		// the same order, paid in the store: without the game's key no signature holds, so nothing is saved or consumed
		store.setPurchase("gem_100", "c2lnbmF0dXJl");
		BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
		Activity page2 = next(GooglePlayPage.class);
		waitFor(() -> shadowOf(page2).getLastIntentSenderRequest() != null);
		store.finishBuyScreen(page2);
		waitFor(page2::isFinishing);

		assertTrue(results.isEmpty());
		assertNull(payments.order(orderNo).purchase);
		assertEquals("created", payments.order(orderNo).state);
		// The refused purchase is not consumed, so it is still owned.
		assertEquals(1, store.ownedCount());
	}

	@Test
	public void naverDeliversNothingTheSignatureCheckRefuses() throws Exception {
		BillingService.setVersion(BillingVersion.NAVER);
		String orderNo = createOrder("103", "gem_100", null);

		// paid in the store, but the shipped naver_public_key is empty: the SDK refuses the payment's answer,
		// then the owned purchase when the page opens again
		NIAPHelper.setPaid("gem_100", "c2lnbmF0dXJl");
		// Two rounds. The first refuses the payment's answer; the second refuses the owned
		// purchase found when the page reopens.
		for (int i = 0; i < 2; i++) {
			BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
			Activity page = next(NaverStorePage.class);
			waitFor(page::isFinishing);
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(message, message.startsWith("Purchase signature verification has been failed"));
		}
		assertTrue(results.isEmpty());
		assertNull(payments.order(orderNo).purchase);
		assertEquals("created", payments.order(orderNo).state);
	}

	@Test
	public void amazonPaysAsTheSignedInAmazonUser() throws Exception {
		BillingService.setVersion(BillingVersion.AMAZON);
		Bundle user = new Bundle();
		user.putString(SignInAccounts.ID, "amzn1.account.PLAYER");
		SignInAccounts.put("amazon", user);
		String orderNo = createOrder("101", "gem_100", null);

		PurchasingService.setPaid("gem_100");
		BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
		next(AmazonIapPage.class);
		// Success reports code 1 with the order number as the first field.
		assertEquals(orderNo, result(1, "action.payment")[0]);
		// Cleared before the state checks, so an assertion failure cannot leave the Amazon user
		// behind.
		SignInAccounts.remove("amazon");
		assertEquals("paid", payments.order(orderNo).state);
		// The recorded purchase starts with the Amazon user id and "/".
		assertTrue(payments.order(orderNo).purchase.startsWith("amzn1.account.PLAYER/"));
	}

	@Test
	public void snailCoinTopUpSignsTheWebPageInWithTheServersCookie() throws Exception {
		BillingService.imprestSnailCoin(game, new Bundle());
		next(PaymentWebViewPage.class);
		// The page cannot sign in until the server has issued a web token.
		waitFor(() -> !server.webTokens.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();

		// the WebView's part: it posts aid and token to the web side's login and keeps the cookie it answers
		String check = server.url() + "/login/check2";
		HttpURLConnection c = (HttpURLConnection) new URL(check).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("aid=" + aid + "&token=" + server.webTokens.keySet().iterator().next()).getBytes());
		// Stores the cookie the check answered, so the next page load carries it.
		CookieManager.getInstance().setCookie(check, c.getHeaderField("Set-Cookie"));
		WebView web = (WebView) view("webview");
		// Finishing the check page is what makes the page load the top-up address.
		shadowOf(web).getWebViewClient().onPageFinished(web, check);

		String topUp = shadowOf(web).getLastLoadedUrl();
		assertTrue(topUp, topUp.startsWith(server.url() + "/www/index.html"));
		assertTrue(CookieManager.getInstance().getCookie(topUp).startsWith("SESSION="));
	}

	@Test
	public void snailCoinPayChecksThePayPasswordAndPaysFromTheBalance() throws Exception {
		BillingService.setVersion(BillingVersion.GOOGLE);
		server.accountByAid(aid).email = "player@example.com";
		server.accountByAid(aid).emailAuth = true;
		// Worked numbers: balance 3000, price 1200. The wrong password charges nothing, so only
		// one deduction happens: 3000 - 1200 = 1800.
		payments.points.put(aid, 3000L);
		payments.payPasswords.put(aid, "123456");
		payments.coinPrices.put("gem_100", 1200L);
		String orderNo = createOrder("300", "gem_100", "1200");

		// the user taps Pay and types the pay password: a wrong one, then, paying again, the right one
		String[][] tries = {{"654321", "Payment failed"}, {"123456", "Payment completed"}};
		for (String[] attempt : tries) {
			BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
			Activity orderPage = next(PaymentOrderPage.class);
			// Both rounds expect a balance ending in 3000, because the failed try deducted
			// nothing.
			waitFor(() -> ((TextView) view("payment_order_text_remain")).getText().toString().endsWith("3000"));
			click("payment_order_button");
			int input = Res.getViewId("payment_dialog_input");
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(input) != null
					&& ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(input)).setText(attempt[0]);
			dialog.findViewById(Res.getViewId("payment_dialog_button")).performClick();
			waitFor(() -> shadowOf(orderPage).peekNextStartedActivity() != null);
			// The result page is started from the order page. Assigning it to page makes view()
			// read its widgets.
			page = Robolectric.buildActivity(BillingActivity.class, shadowOf(orderPage).getNextStartedActivity()).setup().get();
			assertEquals(attempt[1], ((TextView) view("payment_result_text")).getText().toString());
		}
		assertEquals("paid", payments.order(orderNo).state);
		assertEquals(Long.valueOf(1800), payments.points.get(aid));
	}

	@Test
	public void googlePlayWithoutTheStoreFinishesWithoutPayment() throws Exception {
		String orderNo = createOrder("100", "gem_100", null);

		BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
		Activity page = next(GooglePlayPage.class);
		waitFor(page::isFinishing);

		// billing unavailable (3) sends the user to the account settings
		assertEquals("android.settings.SYNC_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
		assertTrue(results.isEmpty());
	}

	@Test
	public void myCardPaysThroughItsPayScreen() throws Exception {
		BillingService.setVersion(BillingVersion.BUTTERFLY_MORE_PAYMENT);
		String orderNo = createOrder("204", "card_150", "150");

		BillingService.paymentAbroad(game, orderNo, callback("action.payment"));
		Activity page = next(MyCardPage.class);
		ShadowActivity shadow = shadowOf(page);
		// the game's start of this page is on the list too (code -1): wait for the pay screen's start
		waitFor(() -> shadow.peekNextStartedActivityForResult().requestCode != -1);
		// The start with code -1 is the game's own start of this page and is left on the list. The
		// pay screen's start comes after it.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// The pay screen is expected under request code 9999.
		assertEquals(9999, request.requestCode);

		// the user pays the auth code the server gave
		PaySDKActivity.setPaid(payments.order(orderNo).token);
		Activity payScreen = Robolectric.buildActivity(PaySDKActivity.class, request.intent).setup().get();
		shadow.receiveResult(request.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		waitFor(() -> !results.isEmpty());

		Object[] r = results.get(0);
		assertEquals(1, r[0]);
		assertEquals(orderNo, ((String[]) r[2])[0]);
		assertEquals("paid", payments.order(orderNo).state);
	}

	@Test
	public void selectPaymentStateReportsTheChosenPlatform() throws Exception {
		BillingService.selectPaymentStateAbroad(game, null, callback("action.select.payment"));
		Activity page = next(PaymentStateSelectPage.class);
		GridView grid = (GridView) page.findViewById(Res.getViewId("payment_state_grid_view"));
		waitFor(() -> grid.getAdapter() != null);
		// This version offers exactly two platforms.
		assertEquals(2, grid.getAdapter().getCount());

		// Position 1 is the second platform, Snail Coins with id "300".
		grid.performItemClick(null, 1, 1);
		waitFor(() -> !results.isEmpty());

		Object[] r = results.get(0);
		assertEquals(1, r[0]);
		assertEquals("300", ((String[]) r[2])[0]);
		assertEquals("Snail Coins", ((String[]) r[2])[1]);
		assertTrue(page.isFinishing());
	}

	@Test
	public void versionGateRefusesAPlatformTheVersionLacks() throws Exception {
		// GOOGLE_JAPAN has Google Play but not Amazon (101)
		BillingService.createOrderAbroad(game, "101", "gem_100", null, null, null, null, null,
				callback("action.create.order"));
		// Gives background work 200 ms, then runs the queued main-thread work. After that no order
		// exists and only a dialog was shown.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		assertTrue(payments.orders.isEmpty());
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
