package com.snail.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.snail.util.ShareUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimerNotificationTest {

	@Before
	public void forgetPreviousApplication() throws Exception {
		// The singleton keeps the first context it saw; each test has its own application.
		Field context = TimerNotification.class.getDeclaredField("sContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@Test
	public void alarmFiresNotificationThatOpensTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		TimerNotification timer = TimerNotification.getInstance(app);
		timer.setNotification(android.R.drawable.ic_dialog_info, "Game", "Stamina is full");
		long before = System.currentTimeMillis();
		// Two minutes is 120000 ms.
		timer.notifyAfterMinutes(2);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger time must fall within 120000 ms of a moment between before and the end of
		// the call.
		assertTrue(alarm.getTriggerAtMs() >= before + 120000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 120000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Stored ids form a comma-terminated list: one alarm with id 5 is stored as "5,".
		assertEquals(fired.getIntExtra(TimerNotificationReceiver.ALARM_ID, 0) + ",", ShareUtil.read(TimerNotificationReceiver.ALARM_ID_IN_SHARE, ""));

		// The saved broadcast intent is delivered directly, as the alarm would deliver it.
		new TimerNotificationReceiver().onReceive(app, fired);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Game", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(app.getPackageName() + ".LaunchNotifier", open.getAction());
		// The notification's action resolves through the manifest to GL2JNIActivity.
		assertEquals("com.android.gl2jni.GL2JNIActivity", app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		assertEquals("Stamina is full", open.getStringExtra("NOTIFICATION_MESSAGE"));
		// The fired alarm's id leaves the list.
		assertEquals("", ShareUtil.read(TimerNotificationReceiver.ALARM_ID_IN_SHARE, ""));
	}

	@Test
	public void cancelRemovesEveryStoredAlarmEvenAfterOneFiredOnAnEmptyList() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		TimerNotification timer = TimerNotification.getInstance(app);
		// An alarm that fires while no id is stored must not leave an empty entry behind.
		new TimerNotificationReceiver().onReceive(app, new Intent().putExtra(TimerNotificationReceiver.SMALL_ICON, android.R.drawable.ic_dialog_info).putExtra(TimerNotificationReceiver.TITLE, "t").putExtra(TimerNotificationReceiver.MESSAGE, "m"));

		timer.setNotification(android.R.drawable.ic_dialog_info, "Game", "Daily bonus");
		timer.notifyEverydayAt(4, 30);
		timer.setNotification(android.R.drawable.ic_dialog_info, "Game", "Raid starts");
		timer.notifyWeeklyAt(2, 20, 0);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Two ids are stored as "a,b,"; split drops the trailing empty string, giving 2.
		assertEquals(2, ShareUtil.read(TimerNotificationReceiver.ALARM_ID_IN_SHARE, "").split(",").length);
		// The same raid on another weekday at the same time is an alarm of its own.
		timer.notifyWeeklyAt(5, 20, 0);
		assertEquals(3, alarms.getScheduledAlarms().size());

		timer.cancelNotification();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// Cancelling removes every alarm and empties the stored list.
		assertEquals("", ShareUtil.read(TimerNotificationReceiver.ALARM_ID_IN_SHARE, ""));
	}
}
