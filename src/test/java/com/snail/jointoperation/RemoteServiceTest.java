package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import gamehost.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	@Test
	public void screenShotActionResolvesToTheServiceAndBindsOnlyForIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The action is the interface name and the intent is limited to this package, so it
		// resolves only through the manifest entry.
		Intent intent = new Intent(IScreenShot.class.getName()).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		assertNotNull("manifest entry", info);
		assertEquals(RemoteService.class.getName(), info.serviceInfo.name);

		RemoteService service = Robolectric.setupService(RemoteService.class);
		// The binder is local, so asInterface hands back the service's own stub and the call runs
		// without IPC.
		IScreenShot shot = IScreenShot.Stub.asInterface(service.onBind(intent));
		assertNotNull(shot);
		Engine.clear();
		shot.doScreenShot("/sdcard/", "shot.png");
		// The directory, which ends in "/", and the file name are joined directly.
		assertEquals(Arrays.asList("doScreenShot(/sdcard/shot.png)"), Engine.calls());
		// Any other action binds nothing.
		assertNull(service.onBind(new Intent("other.action")));
	}
}
