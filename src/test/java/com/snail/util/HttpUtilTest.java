package com.snail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.snail.server.LogServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private LogServer server;
	private File log;

	@Before
	public void setUp() throws Exception {
		server = new LogServer();
		Application app = RuntimeEnvironment.getApplication();
		// The log is the only file in this directory, so the later counts of one show that no zip
		// or other file was left beside it.
		log = new File(app.getExternalFilesDir(""), "update.log");
		Files.write(log.toPath(), "patch 3 failed".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void networkStateReportThenLogUploadWithTheReturnedId() throws Exception {
		// Slot 0 holds the report's id or its failure text; slot 1 holds the upload listener's
		// answer.
		final String[] result = new String[2];
		// As SnailJointOperationSDK.uploadPackageSysLog joins them: the report's answer is the upload's id.
		HttpUtil.upUpdateNetWorkState(RuntimeEnvironment.getApplication(), server.url("/netstate"), "129", "taiji_android_jp", "1.0.3", "2", "timeout: port=80&retry=1+",
				new HttpUtil.HttpCallbackListener() {
					public void onSuccess(final String id) {
						result[0] = id;
						// sendFileToServer answers before it returns, as the second test shows, so
						// it gets its own thread rather than running inside the looper idle below.
						new Thread(() -> HttpUtil.sendFileToServer(log.getPath(), id, 100, server.url("/upload"), listener(result))).start();
					}

					public void onFailure(String info, Throwable e) {
						result[0] = "failed " + info;
					}
				});
		LogServer.Request report = server.await("/netstate", 10000);
		assertNotNull(report);
		assertEquals("129", report.fields.get("gameId"));
		assertEquals("taiji_android_jp", report.fields.get("channel"));
		// A colon, '&', '=', '+' and spaces would change a form body if sent raw, so the server
		// must see this value unchanged.
		assertEquals("timeout: port=80&retry=1+", report.fields.get("parmess"));
		// Each pass idles the main looper so a callback posted there can run; the loop ends once
		// either callback has set slot 0.
		while (result[0] == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(report.id, result[0]);

		LogServer.Request upload = server.await("/upload", 10000);
		assertNotNull(upload);
		// ISO-8859-1 maps every byte to one char, so the binary zip part survives for startsWith
		// and endsWith.
		String body = new String(upload.body, StandardCharsets.ISO_8859_1);
		// The header's boundary has 8 dashes. In the body each delimiter puts two more in front
		// (10), and the last one also ends in "--".
		assertTrue(upload.contentType.equals("multipart/form-data; boundary=--------httppost123"));
		assertTrue(body.startsWith("----------httppost123\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + report.id + "\r\n"));
		assertTrue(body.endsWith("----------httppost123--\r\n\r\n"));
		assertTrue(upload.fileNames.get("file").endsWith(".zip"));
		Map<String, byte[]> entries = LogServer.unzip(upload.files.get("file"));
		assertEquals("patch 3 failed", new String(entries.values().iterator().next(), StandardCharsets.UTF_8));
		waitFor(result);
		assertEquals(upload.id, result[1]);
		// The zip made beside the log is removed after the upload.
		assertEquals(1, log.getParentFile().list().length);
	}

	@Test
	public void uploadRefusesMissingAndOversizedFiles() throws Exception {
		String[] result = new String[2];
		// A missing file is refused with this message before any request is made.
		HttpUtil.sendFileToServer(log.getPath() + ".none", "1", 100, server.url("/upload"), listener(result));
		assertEquals("file not found", result[1]);

		// Seeded random bytes barely compress, so this 64 KiB file stays too big for a limit of
		// 10, even if the size is taken after zipping.
		byte[] big = new byte[64 * 1024];
		new java.util.Random(5).nextBytes(big);
		Files.write(log.toPath(), big);
		// The first call already filled slot 1.
		result[1] = null;
		HttpUtil.sendFileToServer(log.getPath(), "1", 10, server.url("/upload"), listener(result));
		assertEquals("file is big", result[1]);
		// The refused file must leave no zip behind and send nothing.
		assertEquals(1, log.getParentFile().list().length);
		assertTrue(server.requests("/upload").isEmpty());
	}

	@Test
	public void postToRefusedHttpsAddressEndsInOnFailure() throws Exception {
		int port;
		// Port 0 binds a free port. Closing it at once leaves nothing listening there, so the
		// connect is refused.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final Throwable[] failure = new Throwable[1];
		HttpUtil.post("https://127.0.0.1:" + port + "/adv/pause", "gameId=129&channel=jp_ch7", new HttpUtil.HttpCallbackListener() {
			public void onSuccess(String response) {
			}

			public void onFailure(String info, Throwable e) {
				failure[0] = e;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (failure[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(String.valueOf(failure[0]), failure[0] instanceof java.io.IOException);
	}

	private static HttpUtil.HttpUpLoadListener listener(final String[] result) {
		return new HttpUtil.HttpUpLoadListener() {
			public void onSuccess(String body) {
				result[1] = body;
			}

			public void onFailure(String info) {
				result[1] = info;
			}
		};
	}

	/**
	 * This does not fail on timeout; the assertion after it shows the missing answer.
	 */
	private static void waitFor(String[] result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (result[1] == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}
}
