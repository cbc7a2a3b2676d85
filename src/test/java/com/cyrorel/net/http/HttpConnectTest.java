package com.cyrorel.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What HttpConnect reports for each kind of answer, and how it sends the form. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
	private HttpServer server;
	private String lastBody;
	private Object seenData;
	/**
	 * Set on the server's thread and read by waitFor on the test thread.
	 */
	private volatile boolean slowStarted;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			lastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// /created gives 201, any path ending in /missing gives 404, so /late/missing is a 404
			// with a late body; everything else gives 200.
			int status = path.equals("/created") ? 201 : path.endsWith("/missing") ? 404 : 200;
			// The body echoes method, path and status, e.g. "POST /ok 200", so a test can see
			// which request an answer belongs to.
			byte[] body = (exchange.getRequestMethod() + " " + path + " " + status).getBytes("UTF-8");
			OutputStream out = exchange.getResponseBody();
			try {
				if (path.equals("/slow")) {
					slowStarted = true;
					// Sleeps before any header is sent, so the client waits on an answer that has
					// not started.
					Thread.sleep(1500);
				}
				exchange.sendResponseHeaders(status, body.length);
				// a late answer: the headers now, the body after 1.5 s
				if (path.startsWith("/late")) {
					out.flush();
					Thread.sleep(1500);
				}
			} catch (InterruptedException e) {
				// Interrupted, e.g. when the server stops: give up without writing a body.
				return;
			}
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private HttpSession session(String path) {
		HttpSession session = new HttpSession();
		session.setAddress(url(path));
		return session;
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("no result", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs one request; seenData is the session's response data when the listener ran. */
	private HttpResult run(HttpSession session, Integer timeout) throws InterruptedException {
		final HttpResult[] result = new HttpResult[1];
		HttpConnect connect = new HttpConnect();
		if (timeout != null) {
			connect.setTimeout(timeout);
		}
		connect.setOnHttpResultListener(r -> {
			result[0] = r;
			// Read inside the listener to show the response data is already set when the listener
			// runs.
			seenData = session.getResponseData();
		});
		connect.request(session);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void postsTheFormAndTakes200And201AsSuccess() throws Exception {
		HttpSession session = new HttpSession();
		session.setAddress(url("/ok"));
		session.addParam("account", "a b&c");
		// A null value is left out of the form, and values are form-encoded: "a b&c" is sent as
		// "a+b%26c".
		session.addParam("skipped", null);
		session.addParam("pwd", "x");
		HttpResult result = run(session, null);
		assertTrue(result.isSuccess());
		// A session with parameters goes as POST; without any it goes as GET, as the /created
		// answer shows.
		assertEquals("POST /ok 200", session.getResponseData());
		assertEquals("account=a+b%26c&pwd=x", lastBody);

		HttpSession created = new HttpSession();
		created.setAddress(url("/created"));
		assertTrue(run(created, null).isSuccess());
		assertEquals("GET /created 201", created.getResponseData());
	}

	@Test
	public void otherCodesTimeoutsAndRefusedConnectionsAreErrors() throws Exception {
		HttpSession missing = new HttpSession();
		missing.setAddress(url("/missing"));
		HttpResult result = run(missing, null);
		assertEquals(HttpResult.HttpError.RESPONSE_ERROR, result.getHttpError());
		// For a response error, the first extra holds the HTTP status.
		assertEquals(404, result.getExtra()[0]);
		// the listener runs once the error body is read
		assertEquals(HttpResult.HttpError.RESPONSE_ERROR, run(session("/late/missing"), null).getHttpError());
		assertEquals("GET /late/missing 404", seenData);

		// a body that stops coming is a time-out, not a success without data
		assertEquals(HttpResult.HttpError.CONNECT_TIME_OUT, run(session("/late"), 300).getHttpError());

		HttpSession slow = new HttpSession();
		slow.setAddress(url("/slow"));
		assertEquals(HttpResult.HttpError.CONNECT_TIME_OUT, run(slow, 300).getHttpError());

		int closedPort;
		// The socket is closed straight away, leaving a port with nothing listening, so the
		// connect is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		HttpSession refused = new HttpSession();
		refused.setAddress("http://127.0.0.1:" + closedPort + "/");
		assertEquals(HttpResult.HttpError.CONNECT_FAILED, run(refused, null).getHttpError());
	}

	@Test
	public void aReusedConnectKeepsEachRequestsSessionAndAnEarlierCancelStaysBehind() throws Exception {
		List<HttpResult> results = new ArrayList<HttpResult>();
		HttpConnect connect = new HttpConnect();
		connect.setOnHttpResultListener(results::add);
		HttpSession slow = session("/slow");
		connect.request(slow);
		// Waits until the slow request is on the server, so both requests are in flight on one
		// HttpConnect at once.
		waitFor(() -> slowStarted);
		HttpSession ok = session("/ok");
		connect.request(ok);
		waitFor(() -> results.size() == 2);
		// the two answers come close together, in either order
		List<HttpSession> sessions = Arrays.asList(results.get(0).getHttpSession(), results.get(1).getHttpSession());
		assertTrue(sessions.contains(slow) && sessions.contains(ok));
		assertEquals("GET /slow 200", slow.getResponseData());
		assertEquals("GET /ok 200", ok.getResponseData());

		// A cancel made after both results have arrived must not drop a request made later.
		connect.cancel();
		connect.request(session("/created"));
		waitFor(() -> results.size() == 3);
		assertTrue(results.get(2).isSuccess());
	}

	@Test
	public void anHttpAppPassesOnOnlyTheLatestRequestsResult() throws Exception {
		List<HttpResult> results = new ArrayList<HttpResult>();
		HttpApp app = new HttpApp(RuntimeEnvironment.getApplication());
		// No progress dialog is shown in these tests.
		app.setDialogUseful(false);
		app.setOnHttpResultListener(results::add);
		app.request(session("/slow"));
		waitFor(() -> slowStarted);
		HttpSession ok = session("/ok");
		app.request(ok);
		waitFor(() -> ok.getResponseData() != null && !results.isEmpty());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertSame(ok, results.get(0).getHttpSession());
	}
}
