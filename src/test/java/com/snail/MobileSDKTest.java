package com.snail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.snail.selectlanguage.Language;
import com.snail.util.ShareUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs against the application from the manifest, which Robolectric creates before the test
 * begins.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSDKTest {

	@Test
	public void startUpInitialisesSdkAndCopiesAssetsAfterAnUpgrade() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application from the manifest has already run MobileSDK.initialize.
		assertTrue(app instanceof SnailApp);
		assertEquals(app, MobileSDK.getContext());
		// The lifecycle id is 32 lowercase hex characters.
		assertTrue(SnailApp.getLifeCycleID().matches("[0-9a-f]{32}"));
		assertTrue(ShareUtil.read("is_first_launch"));
		assertTrue(Language.translationJson.startsWith("["));
		// First run: install times are seeded, nothing is copied.
		assertEquals(ShareUtil.read("install_time1", null), ShareUtil.read("install_time2", null));
		assertFalse(MobileSDK.isUpgradeInstall());
		File dir = app.getExternalFilesDir(null);
		assertFalse(new File(dir, "ResFileList.dat").exists());

		// An install whose update time differs from the stored one is an upgrade: the listed assets are copied.
		String id = SnailApp.getLifeCycleID();
		// "1" differs from the seeded time, which makes the next initialize treat the install as
		// an upgrade.
		ShareUtil.save("install_time2", "1");
		MobileSDK.initialize(app);
		assertTrue(MobileSDK.isUpgradeInstall());
		// Each initialize issues a new lifecycle id.
		assertFalse(id.equals(SnailApp.getLifeCycleID()));
		assertTrue(ShareUtil.read("is_first_launch"));
		// ResFileList.dat names the copied assets; here the only entry is config.ini.
		assertEquals("config.ini", new String(Files.readAllBytes(new File(dir, "ResFileList.dat").toPath())).trim());
		assertEquals(new String(readAsset(app, "config.ini")), new String(Files.readAllBytes(new File(dir, "config.ini").toPath())));
	}

	private static byte[] readAsset(Context context, String name) throws Exception {
		return context.getAssets().open(name).readAllBytes();
	}
}
