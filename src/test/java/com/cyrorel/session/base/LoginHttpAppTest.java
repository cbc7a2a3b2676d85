package com.cyrorel.session.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.abroad.ModifyPwdSessionAbroad;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.response.ModifyPwdResponse;
import com.cyrorel.session.response.UserInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

/** A request that needs a session: log in first, log in again when the server says the session expired. */
@RunWith(RobolectricTestRunner.class)
public class LoginHttpAppTest {
	private AccountServer server;
	private Activity activity;
	private final List<HttpResult> results = new ArrayList<HttpResult>();

	@Before
	public void setUp() throws Exception {
		server = new AccountServer().start(0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyEngine.getEngine().setContext(activity);
		DataCache.getInstance().gameId = "129";
		DataCache.getInstance().hostParams = new HostParams();
		DataCache.getInstance().hostParams.hostAbroad = server.url();
		AccountManager.initAccountManager(activity);
		// sessionId is static and survives between tests; null makes the first request log in.
		LoginHttpApp.sessionId = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String send(LoginHttpApp.RequestHttpSessionListener request) throws InterruptedException {
		results.clear();
		LoginHttpApp app = new LoginHttpApp(activity, request);
		app.setOnHttpResultListener(results::add);
		app.request();
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty()) {
			assertTrue("no result", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly one result even when a login ran first: the login's own answer must not reach
		// the listener.
		assertEquals(1, results.size());
		return (String) results.get(0).getHttpSession().getResponseData();
	}

	private UserInfoResponse userInfo() throws InterruptedException {
		return new UserInfoResponse(send(() -> new UserInfoSessionAbroad()));
	}

	private static Account account(String type, String name, String pwd, String aid) {
		Account account = new Account();
		account.setType(type);
		account.setAccount(name);
		account.setPwd(pwd);
		account.setAid(aid);
		return account;
	}

	@Test
	public void logsInFirstThenAgainAfterTheSessionExpired() throws Exception {
		String aid = server.addAccount("player@example.com", "abc12345");
		// The aid the server gave this account, so the login it sends matches.
		AccountManager.setCurrentAccount(account("type.common", "player@example.com", "abc12345", aid));

		UserInfoResponse first = userInfo();
		assertEquals(1, first.getCode());
		assertEquals("player@example.com", first.getAccount());
		String firstSession = LoginHttpApp.sessionId;
		assertNotNull(firstSession);

		// The next request gets an expired-session answer; the app must log in again and repeat
		// it, giving a new sessionId.
		server.expireSessions();
		UserInfoResponse second = userInfo();
		assertEquals(1, second.getCode());
		assertNotEquals(firstSession, LoginHttpApp.sessionId);
	}

	@Test
	public void aLoginThatCannotConnectReachesTheCaller() throws Exception {
		AccountManager.setCurrentAccount(account("type.common", "player@example.com", "abc12345", "1"));
		// The socket is closed once the block ends, so the login's connect is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DataCache.getInstance().hostParams.hostAbroad = "http://127.0.0.1:" + socket.getLocalPort();
		}
		// A failed login ends the request with no response data and its connect error passed on.
		assertEquals(null, send(() -> new UserInfoSessionAbroad()));
		assertEquals(HttpResult.HttpError.CONNECT_FAILED, results.get(0).getHttpError());
	}

	@Test
	public void aRefusedPasswordChangeCarriesTheServersReason() throws Exception {
		String aid = server.addAccount("player@example.com", "abc12345");
		AccountManager.setCurrentAccount(account("type.common", "player@example.com", "abc12345", aid));

		ModifyPwdResponse refused = new ModifyPwdResponse(send(() -> new ModifyPwdSessionAbroad("wrong123", "new12345")));
		// A refused change returns a code other than 1 and the server's own message.
		assertNotEquals(1, refused.getCode());
		assertEquals("The current password is wrong.", refused.getErrorMsg());

		assertEquals(1, new ModifyPwdResponse(send(() -> new ModifyPwdSessionAbroad("abc12345", "new12345"))).getCode());
		// The server stores the MD5 of the new password, not the password itself.
		assertEquals(BillingEncode.MD5("new12345"), server.account("player@example.com").md5Pwd);
	}

	@Test
	public void thirdPartyAccountGetsItsSessionThroughTheEncryptedData() throws Exception {
		String aid = server.addThirdPartyAccount();
		// An account with no name or password; its login relies on the aid alone.
		AccountManager.setCurrentAccount(account("type.google", null, null, aid));

		UserInfoResponse info = userInfo();
		assertEquals(1, info.getCode());
		// Such an account reports no account name.
		assertEquals(null, info.getAccount());
		assertNotNull(LoginHttpApp.sessionId);
	}
}
