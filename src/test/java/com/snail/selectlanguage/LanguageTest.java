package com.snail.selectlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.gl2jni.GL2JNIActivity;
import com.snail.jointoperation.SelectLanguageUtil;
import com.snail.jointoperation.SnailJointOperationSDK;

import gamehost.Engine;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/**
	 * The default locale is JVM-wide, so the value at construction is restored after each test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void lookupFallsBackFromJsonToBuiltInTables() {
		Locale.setDefault(Locale.JAPAN);
		// Two entries; only the one whose lang matches the chosen code is read.
		Language.translationJson = "[{\"lang\":\"x\",\"upgrade\":{\"confirm\":\"Go\"}},{\"lang\":\"y\",\"upgrade\":{\"confirm\":\"Later\"}}]";
		// No choice yet: built-in table, English for any locale but Chinese.
		assertEquals("Update", Language.getString("upgrade", "confirm"));
		Language.setSelectedLanguage("y");
		assertEquals("Later", Language.getString("upgrade", "confirm"));
		// Key or node missing in the chosen entry, or no entry for the choice: built-in table.
		assertEquals("Ignore", Language.getString("upgrade", "ignore"));
		assertEquals("OK", Language.getString("illegal_watcher", "confirm"));
		Language.setSelectedLanguage("z");
		assertEquals("Update", Language.getString("upgrade", "confirm"));
		Locale.setDefault(Locale.CHINA);
		assertEquals("更新", Language.getString("upgrade", "confirm"));
		// An unknown key gives an empty string, not null.
		assertEquals("", Language.getString("upgrade", "no_such_key"));
		// Unparsable JSON also falls back to the built-in table without throwing.
		Language.translationJson = "not json";
		assertEquals("更新", Language.getString("upgrade", "confirm"));
	}

	@Test
	public void pickerChoiceIsWhatTheSdkTextsFollow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(GL2JNIActivity.class, launch).setup().get();
		// Cleared after the activity is set up, so only calls caused by the choice are counted.
		Engine.clear();
		// a saved code the list lacks: the picker is titled as the list's first entry
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SelectLanguageUtil.SAVE_KEY, "klingon").commit();
		SnailJointOperationSDK.showChooseDialog(1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView grid = find(picker.getWindow().getDecorView());
		// The title is the first child of the grid's parent; this check depends on that layout.
		assertEquals("言語選択", ((TextView) ((ViewGroup) grid.getParent()).getChildAt(0)).getText().toString());
		// Entry 0 of the shipped list is Japanese.
		grid.performItemClick(null, 0, 0);
		// The choice is confirmed in a second dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The choice must reach the engine exactly once.
		assertEquals(Arrays.asList("onSystemSetLanguage()"), Engine.calls());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(launch.getComponent(), restart.getComponent());
		// The launch activity is restarted with CLEAR_TOP.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("japanese", SnailJointOperationSDK.getLanguage());
		assertEquals("japanese", Language.getSelectedLanguage());
		JSONArray translations = new JSONArray(Language.translationJson);
		String expected = translations.getJSONObject(0).getJSONObject("upgrade").getString("confirm");
		assertEquals("japanese", translations.getJSONObject(0).getString("lang"));
		assertEquals(expected, Language.getString("upgrade", "confirm"));
		// Ensures the JSON text differs from the built-in one, so the lookup above proves the JSON
		// was read.
		assertNotEquals("Update", expected);
	}

	/**
	 * Depth-first search for the first GridView under view; null if there is none.
	 */
	private static GridView find(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
