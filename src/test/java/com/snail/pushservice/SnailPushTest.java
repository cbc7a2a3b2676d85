package com.snail.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.gl2jni.GL2JNIActivity;
import com.snail.jointoperation.SnailJointOperationSDK;
import com.snail.stub.push.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs PushService against a local PushServer over TLS, with the test acting as the host that
 * starts the service.
 */
@RunWith(RobolectricTestRunner.class)
// With Conscrypt a trust store loaded earlier in the run stays in use; the JDK reads the one set below.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnailPushTest {

	private Application app;
	private SharedPreferences prefs;
	private PushServer server;
	private ServiceController<PushService> service;
	private int port;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		// SnailPush keeps its manager in a static field; each test starts without one.
		Field manager = SnailPush.class.getDeclaredField("serviceManager");
		manager.setAccessible(true);
		manager.set(null, null);
		// The client checks the server's certificate against the trusted store.
		File keyStore = new File(PushServer.class.getResource(PushServer.KEY_STORE).toURI());
		// The JDK reads these properties when its default SSL context is first built. They are
		// cleared in tearDown so later tests start without them.
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PushServer.KEY_STORE_PASSWORD);
		// Binding port 0 gets a port the OS reports free. It is released so PushServer can take
		// it, in some tests only after the client has already failed on it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	/** The game starts and the engine logs in a role above level 7: push reads its host and port from config.ini. */
	private void startAsSubmitLoginRoleInfo() throws Exception {
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		// Orientation and init come first. config.ini must be written before submitLoginRoleInfo,
		// which starts push with the address read from it.
		SnailJointOperationSDK.appSetting(SnailJointOperationSDK.SNAIL_SCREEN_ORIENTATION_LANDSCAPE, 1);
		SnailJointOperationSDK.init("129", "appkey", "1", "secret", SnailJointOperationSDK.ChannelName());
		FileWriter writer = new FileWriter(GL2JNIActivity.getSetUpPath() + "config.ini");
		writer.write("[pushAddress]\nvalue=127.0.0.1\nport=" + port + "\n");
		writer.close();
		SnailJointOperationSDK.submitLoginRoleInfo(8, "Hero", "1", "7", "Server 7", "player01", "1001", "r1", 0);
		// The host's part: run the service that was asked for.
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services, so the recorded start intent is delivered
		// here.
		service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms and fails after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	@Test
	public void pushRegistersShowsNotificationAndStops() throws Exception {
		server = new PushServer("127.0.0.1", port);
		startAsSubmitLoginRoleInfo();
		// The default is true, so a missing key also fails.
		assertFalse(prefs.getBoolean("IS_SHUT_DOWN", true));

		waitFor(() -> prefs.contains("XMPP_TOKEN"));
		final String token = prefs.getString("XMPP_TOKEN", "");
		assertTrue(server.isRegistered(token));
		waitFor(() -> server.isOnline(token));

		server.sendNotification(token, "n1", "Guild war", "Starts at nine", "war=1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Guild war", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts at nine", notification.extras.getString(Notification.EXTRA_TEXT));

		SnailPush.stopPushService();
		// The default is false here, so only a written true passes.
		assertTrue(prefs.getBoolean("IS_SHUT_DOWN", false));
		assertEquals(PushService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The stop was only recorded, so the service is destroyed by hand. It is set to null so
		// tearDown does not destroy it twice.
		service.destroy();
		service = null;
		waitFor(() -> !server.isOnline(token));
	}

	@Test
	public void stopBeforeStartOnlyRecordsShutDown() {
		prefs.edit().putBoolean("IS_SHUT_DOWN", false).commit();
		SnailPush.stopPushService();
		assertTrue(prefs.getBoolean("IS_SHUT_DOWN", false));
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void failedConnectionIsRetriedUntilTheServerAnswers() throws Exception {
		startAsSubmitLoginRoleInfo();
		final List<Runnable> tasks = Constants.xmppManager.getTaskList();
		// Leaves one second for the first connection attempt to fail.
		Thread.sleep(1000);
		// Nothing listens yet: the connection step stays queued with the steps after it.
		assertEquals(3, tasks.size());
		assertFalse(prefs.contains("XMPP_TOKEN"));

		// The server appears on the same port only now; the queued steps must then run to the end.
		server = new PushServer("127.0.0.1", port);
		waitFor(() -> tasks.isEmpty());
		assertTrue(server.isOnline(prefs.getString("XMPP_TOKEN", "")));
	}

	@Test
	public void refusedLoginDropsTheRemainingSteps() throws Exception {
		// An account the server does not know, so login is refused.
		prefs.edit().putString("XMPP_TOKEN", "unknown").putString("XMPP_PASSWORD", "secret").commit();
		server = new PushServer("127.0.0.1", port);
		startAsSubmitLoginRoleInfo();
		final List<Runnable> tasks = Constants.xmppManager.getTaskList();
		waitFor(() -> tasks.isEmpty());
		// The stored account is kept and no other is registered in its place.
		assertEquals("unknown", prefs.getString("XMPP_TOKEN", ""));
		assertFalse(server.isOnline("unknown"));
	}
}
