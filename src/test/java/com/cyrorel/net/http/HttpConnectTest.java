package com.cyrorel.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** What HttpConnect reports for each kind of answer, and how it sends the form. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
	private HttpServer server;
	private String lastBody;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			lastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			if (path.equals("/slow")) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					return;
				}
			}
			int status = path.equals("/created") ? 201 : path.equals("/missing") ? 404 : 200;
			byte[] body = (exchange.getRequestMethod() + " " + path + " " + status).getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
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

	private HttpResult run(HttpSession session, Integer timeout) throws InterruptedException {
		final HttpResult[] result = new HttpResult[1];
		HttpConnect connect = new HttpConnect();
		if (timeout != null) {
			connect.setTimeout(timeout);
		}
		connect.setOnHttpResultListener(r -> result[0] = r);
		connect.request(session);
		long end = System.currentTimeMillis() + 10000;
		while (result[0] == null) {
			assertTrue("no result", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result[0];
	}

	@Test
	public void postsTheFormAndTakes200And201AsSuccess() throws Exception {
		HttpSession session = new HttpSession();
		session.setAddress(url("/ok"));
		session.addParam("account", "a b&c");
		session.addParam("skipped", null);
		session.addParam("pwd", "x");
		HttpResult result = run(session, null);
		assertTrue(result.isSuccess());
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
		assertEquals(404, result.getExtra()[0]);

		HttpSession slow = new HttpSession();
		slow.setAddress(url("/slow"));
		assertEquals(HttpResult.HttpError.CONNECT_TIME_OUT, run(slow, 300).getHttpError());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		HttpSession refused = new HttpSession();
		refused.setAddress("http://127.0.0.1:" + closedPort + "/");
		assertEquals(HttpResult.HttpError.CONNECT_FAILED, run(refused, null).getHttpError());
	}
}
