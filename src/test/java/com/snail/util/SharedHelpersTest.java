package com.snail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import com.cyrorel.os.MyEngine;
import com.cyrorel.utils.ResUtil;
import com.snail.jointoperation.IniReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

	@Test
	public void resUtilFindsShippedNamesAndThrowsForMissingOnes() {
		Context context = RuntimeEnvironment.getApplication();
		MyEngine.getEngine().setContext(context);
		assertEquals(context.getString(ResUtil.getStringId("app_name")), ResUtil.getString("app_name"));
		try {
			ResUtil.getString("no_such_string_name");
			fail("a missing name must throw so that callers fall back");
		} catch (Resources.NotFoundException expected) {
		}
	}

	@Test
	public void shareUtilValuesAreKeptInThePreferencesFile() {
		ShareUtil.save("install_time1", "42");
		ShareUtil.save("is_first_launch", true);
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("42", context.getSharedPreferences("snail_share", Context.MODE_PRIVATE).getString("install_time1", null));
		assertEquals(true, ShareUtil.read("is_first_launch"));
		ShareUtil.clear("install_time1");
		assertNull(ShareUtil.read("install_time1", null));
	}

	@Test
	public void iniReaderReadsSectionsKeysAndDefaults() throws Exception {
		File ini = File.createTempFile("config", ".ini");
		FileWriter writer = new FileWriter(ini);
		writer.write("orphan=1\n[pushAddress]\nhost = 127.0.0.1\nport=5222\nempty=\nurl=http://a/b?x=y\n");
		writer.close();
		IniReader reader = new IniReader(RuntimeEnvironment.getApplication(), ini.getPath(), false);
		assertEquals("127.0.0.1", reader.getValue("pushAddress", "host", "none"));
		assertEquals("http://a/b?x=y", reader.getValue("pushAddress", "url"));
		assertEquals("none", reader.getValue("pushAddress", "empty", "none"));
		assertEquals("", reader.getValue("pushAddress", "empty"));
		assertNull(reader.getValue("pushAddress", "orphan"));
		assertNull(reader.getValue("noSection", "host"));
	}
}
