package com.android.gl2jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.snail.SnailApp;
import com.snail.server.LogServer;
import com.snail.statistic.log.MD5;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

	private LogServer server;

	@Before
	public void setUp() throws Exception {
		server = new LogServer();
		// the game's config.ini names the statistics address; the game's start reads it
		Application app = RuntimeEnvironment.getApplication();
		File setUp = app.getExternalFilesDir(null);
		setUp.mkdirs();
		// Must be written before the activity is built on the next lines, because its start reads
		// this file.
		FileWriter ini = new FileWriter(new File(setUp, "config.ini"));
		// The statistics base is the local server's "/crashlogs". Action reports therefore arrive
		// under "/crashlogs/api/comm/login", as the first test awaits.
		ini.write("[CollectionURLs]\ndataCollectInitURL=" + server.url("/crashlogs") + "\n");
		ini.close();
		// Started with the package's launch intent, the same way the launcher starts it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(GL2JNIActivity.class, launch).setup();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void loginReportReachesStatisticsAndActionAddressFromConfig() throws Exception {
		DataCollect.dataCollectionInit(129, 7, "127.0.0.1", "player", "hero", "ch1", server.url("/actionimp.json"), "1920*1080");
		DataCollect.collectLogin(true, 12);
		// Runs the work the login report queued on the main thread; only then can the server see
		// the requests.
		shadowOf(Looper.getMainLooper()).idle();

		// Waits up to 10 seconds; null means no request with that path arrived.
		LogServer.Request form = server.await("/actionimp.json", 10000);
		assertNotNull(form);
		assertEquals("2", form.fields.get("act_id"));
		assertEquals("3802", form.fields.get("game_id"));
		assertEquals("12", form.fields.get("act_time"));
		assertEquals("player", form.fields.get("acount"));
		assertEquals(SnailApp.getLifeCycleID(), form.fields.get("start_id"));
		// The key is the game id, server id and act id summed, followed by the account: the
		// upper-case MD5 of "3811player".
		assertEquals(MD5.encrypt((3802 + 7 + 2) + "player").toUpperCase(), form.fields.get("v_key"));
		// Screen size, app version and channel each end with "|", so the field must end with the
		// trailing bar.
		assertTrue(form.fields.get("extend_data").endsWith("|1920*1080|" + com.snail.util.SnailUtil.getAppVersion() + "|ch1|"));

		LogServer.Request action = server.await("/crashlogs/api/comm/login", 10000);
		assertNotNull(action);
		JSONObject params = new JSONObject(action.fields.get("params"));
		assertEquals(7, params.getInt("serverId"));
		assertEquals(1, params.getInt("actResult"));
		assertEquals(12, params.getInt("actTime"));
		assertEquals("ch1", params.getString("channelId"));
	}

	@Test
	public void noMetaDataMeansNoAdMedia() {
		Application app = RuntimeEnvironment.getApplication();
		// With no application metadata there is no ad media, and the id reads as -1 even after
		// ActiveAd.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Activity game = Robolectric.buildActivity(GL2JNIActivity.class).get();
		DataCollect.ActiveAd(game);
		assertEquals(-1, DataCollect.getADMediaID(game));
	}
}
