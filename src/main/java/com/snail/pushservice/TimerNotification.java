package com.snail.pushservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;
import com.snail.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerNotification {

	private static final String TAG = "TimerNotification";

	private static Context sContext;

	private static TimerNotification sTimerNotification;

	private int mSmallIcon;

	private int mLargeIcon = 0;

	private String mTitle;

	private String mMessage;

	private long timeDifference = 0;

	private TimerNotification() {

	}

	/**
	 * @return The only instance of this class no matter how many times this
	 *         method be invoked.
	 */
	public static synchronized TimerNotification getInstance(Context context) {

		// Only the first context is kept; later callers get the same instance and their context is
		// ignored.
		if (sContext == null || sTimerNotification == null) {

			sContext = context.getApplicationContext();
			sTimerNotification = new TimerNotification();
		}
		return sTimerNotification;
	}

	public void setNotification(int smallIcon, String title, String message) {

		this.mSmallIcon = smallIcon;
		// Resets the large icon so a value left from the four-argument overload is not reused.
		this.mLargeIcon = 0;
		this.mTitle = title;
		this.mMessage = message;

	}

	public void setNotification(int smallIcon, int largeIcon, String title,
			String message) {

		this.mSmallIcon = smallIcon;
		this.mLargeIcon = largeIcon;
		this.mTitle = title;
		this.mMessage = message;
	}

	/**
	 * this method will trigger the notification when the hour and the minute
	 * comes only once
	 * 
	 * @param triggerHour
	 *            would be one of the numbers in between 0 ~ 23
	 * @param triggerMinute
	 *            would be one of the numbers in between 0 ~ 59
	 */
	public void notifyAt(int triggerHour, int triggerMinute) {

		// Day argument 0 is outside SUNDAY..SATURDAY, so the trigger is looked up on today's date.
		long timeDelay = calculateTriggerTime(0, triggerHour, triggerMinute);
		// A zero delay means the time could not be parsed or is exactly now, and no alarm is set.
		if (timeDelay > 0) {
			LogUtil.d(TAG, "notification will be triggered in "
					+ timeDelay / 1000 + " seconds");
			NotificationInfo info = new NotificationInfo(mSmallIcon,
					mLargeIcon, mTitle, mMessage, false);
			// Day -1 marks a daily time; the receiver uses -1 to choose notifyEverydayAt when
			// rescheduling.
			info.setTriggerTime(-1, triggerHour, triggerMinute);
			setupAlarm(info, timeDelay);
		}
	}

	/**
	 * this method will trigger the notification when the hour and the minute
	 * comes everyday
	 * 
	 * @param triggerHour
	 *            would be one of the numbers in between 0 ~ 23
	 * @param triggerMinute
	 *            would be one of the numbers in between 0 ~ 59
	 */
	public void notifyEverydayAt(int triggerHour, int triggerMinute) {

		long timeDelay = calculateTriggerTime(0, triggerHour, triggerMinute);
		if (timeDelay > 0) {

			LogUtil.d(TAG, "notification will be triggered in "
					+ timeDelay / 1000 + " seconds");
			NotificationInfo info = new NotificationInfo(mSmallIcon,
					mLargeIcon, mTitle, mMessage, true);
			info.setTriggerTime(-1, triggerHour, triggerMinute);
			// The next-time fields are copied into the alarm intent so the receiver can schedule
			// the following day.
			info.setTriggerTimeForNextTime(-1, triggerHour, triggerMinute);
			setupAlarm(info, timeDelay);
		}
	}

	/**
	 * this method will trigger the notification when the day, hour and the
	 * minute comes every week
	 * 
	 * @param triggerDayOfWeek
	 *            would be one of the numbers in between 1 ~ 7
	 * @param triggerHour
	 *            would be one of the numbers in between 0 ~ 23
	 * @param triggerMinute
	 *            would be one of the numbers in between 0 ~ 59
	 */
	public void notifyWeeklyAt(int triggerDayOfWeek, int triggerHour,
			int triggerMinute) {

		long timeDelay = calculateTriggerTime(triggerDayOfWeek, triggerHour,
				triggerMinute);
		if (timeDelay > 0) {

			LogUtil.d(TAG, "notification will be triggered in "
					+ timeDelay / 1000 + " seconds");
			NotificationInfo info = new NotificationInfo(mSmallIcon,
					mLargeIcon, mTitle, mMessage, true);
			info.setTriggerTime(triggerDayOfWeek, triggerHour, triggerMinute);
			info.setTriggerTimeForNextTime(triggerDayOfWeek, triggerHour,
					triggerMinute);
			setupAlarm(info, timeDelay);
		}
	}

	/**
	 * this method will trigger the notification after how many minutes later
	 * now
	 * 
	 * @param minutesDelay
	 *            delay how many minutes to trigger the notification after the
	 *            notifyAfterMinutes method be invoked .
	 */
	public void notifyAfterMinutes(int minutesDelay) {

		if (minutesDelay > 0) {

			LogUtil.d(TAG, "notification will be triggered in "
					+ minutesDelay + " minutes");
			// long arithmetic, so a delay of many days does not overflow
			long triggerTime = System.currentTimeMillis() + minutesDelay * 60L
					* 1000;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(triggerTime);
			int triggerHour = c.get(Calendar.HOUR_OF_DAY);
			int triggerMinute = c.get(Calendar.MINUTE);

			NotificationInfo info = new NotificationInfo(mSmallIcon,
					mLargeIcon, mTitle, mMessage, false);
			// Hour and minute of the trigger enter the alarm id, so two delays landing in the same
			// minute share one alarm.
			info.setTriggerTime(-1, triggerHour, triggerMinute);
			setupAlarm(info, minutesDelay * 60L * 1000);
		}
	}

	public void cancelNotification() {

		try {
			AlarmManager alarmManager = (AlarmManager) sContext
					.getSystemService(Context.ALARM_SERVICE);
			String allAlarmId = ShareUtil.read(
					TimerNotificationReceiver.ALARM_ID_IN_SHARE, "");
			if (!TextUtils.isEmpty(allAlarmId)) {
				// The stored list ends with a comma; split drops the trailing empty entry, e.g.
				// "12,-5," gives [12, -5].
				String[] alarmIdArray = allAlarmId.split(",");
				if (alarmIdArray != null && alarmIdArray.length > 0) {
					for (String id : alarmIdArray) {
						// Cancellation only matches if action, component and request code equal
						// those used in setupAlarm.
						Intent intent = new Intent(sContext,
								TimerNotificationReceiver.class);
						intent.setAction("com.snail.pushservice.TIMER_NOTIFICATION");
						PendingIntent pi = PendingIntent.getBroadcast(
								sContext, Integer.parseInt(id), intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						alarmManager.cancel(pi);
					}
					ShareUtil
							.clear(TimerNotificationReceiver.ALARM_ID_IN_SHARE);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			// On any failure, such as a non-numeric id, the whole list is dropped so it can't fail
			// again.
			ShareUtil.clear(TimerNotificationReceiver.ALARM_ID_IN_SHARE);
		}
	}

	private void setupAlarm(NotificationInfo info, long timeDelay) {

		// since messages with same content can be arranged at different
		// time,title with same value and different value of context,
		// we should consider title, message and the day, hour and minute of NotificationInfo;
		// the minute of the week (day -1 for a daily time) keeps each trigger time apart
		int alarmId = info.getTitle().hashCode() + info.getMessage().hashCode()
				+ (info.getTriggerDay() * 24 + info.getTriggerHour()) * 60
				+ info.getTriggerMinute();

		AlarmManager alarmManager = (AlarmManager) sContext
				.getSystemService(Context.ALARM_SERVICE);

		long triggerTime = System.currentTimeMillis() + timeDelay;
		Intent i = new Intent(sContext, TimerNotificationReceiver.class);
		i.setAction("com.snail.pushservice.TIMER_NOTIFICATION");
		i.putExtra(TimerNotificationReceiver.ALARM_ID, alarmId);
		i.putExtra(TimerNotificationReceiver.TITLE, info.getTitle());
		i.putExtra(TimerNotificationReceiver.MESSAGE, info.getMessage());
		i.putExtra(TimerNotificationReceiver.SMALL_ICON, info.getSmallIcon());
		i.putExtra(TimerNotificationReceiver.LARGE_ICON, info.getLargeIcon());
		i.putExtra(TimerNotificationReceiver.NEXT_TRIGGER_HOUR,
				info.getNextTriggerHour());
		i.putExtra(TimerNotificationReceiver.NEXT_TRIGGER_MINUTE,
				info.getNextTriggerMinute());
		i.putExtra(TimerNotificationReceiver.NEXT_TRIGGER_DAY_OF_WEEK,
				info.getNextTriggerDayOfWeek());
		i.putExtra(TimerNotificationReceiver.IS_LOOP, info.isLoop());
		LogUtil.d(TAG, "alarm id is " + alarmId);
		PendingIntent pi = PendingIntent.getBroadcast(sContext, alarmId, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// From KitKat set() may be deferred by the system; setExact keeps the requested time.
		if (Utils.hasKitkat()) {
			setAlarmOnKitkat(alarmManager, triggerTime, pi);
		} else {
			setAlarmUnderKitkat(alarmManager, triggerTime, pi);
		}

		// remember the alarm id so the alarm can be cancelled later
		try {
			String allAlarmId = ShareUtil.read(
					TimerNotificationReceiver.ALARM_ID_IN_SHARE, "");
			// Whole entries are compared: id 12 is not taken as present when "123," is stored.
			if (!("," + allAlarmId).contains("," + alarmId + ",")) {
				allAlarmId = allAlarmId + alarmId + ",";
				ShareUtil.save(TimerNotificationReceiver.ALARM_ID_IN_SHARE,
						allAlarmId);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			ShareUtil.clear(TimerNotificationReceiver.ALARM_ID_IN_SHARE);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setAlarmOnKitkat(AlarmManager alarmManager, long triggerTime,
			PendingIntent pi) {

		alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi);
	}

	private void setAlarmUnderKitkat(AlarmManager alarmManager,
			long triggerTime, PendingIntent pi) {

		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
	}

	private long calculateTriggerTime(int triggerDayOfWeek, int triggerHour,
			int triggerMinute) {

		// Returns a delay from now in milliseconds, or 0 when none could be found.
		long triggerTime = 0;
		int day;
		if (triggerDayOfWeek >= Calendar.SUNDAY
				&& triggerDayOfWeek <= Calendar.SATURDAY) {
			// A valid weekday is turned into a day of the month in the current week or a later
			// one.
			day = calculateDay(triggerDayOfWeek);
		} else {
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
		if (isTimePast(day, triggerHour, triggerMinute)) {

			// The target has passed, so one day or one week is added to the negative gap; e.g.
			// 23:00 past at 23:30 gives 86400000 - 1800000 = 84600000 ms.
			if (timeDifference < 0) {
				if (triggerDayOfWeek >= Calendar.SUNDAY
						&& triggerDayOfWeek <= Calendar.SATURDAY) {
					triggerTime = DateUtils.WEEK_IN_MILLIS
							+ timeDifference;
				} else {
					triggerTime = DateUtils.DAY_IN_MILLIS
							+ timeDifference;
				}
              
				// The date is only built for logging at verbose level.
				if (LogUtil.LEVEL <= Log.VERBOSE) {
					long realTime = System.currentTimeMillis() + triggerTime;
					LogUtil.d(TAG, "notification will be triggered at "
							+ new Date(realTime));
				}
			}
		} else {
			if (timeDifference > 0) {

				if (LogUtil.LEVEL <= Log.VERBOSE) {
					long realTime = System.currentTimeMillis() + timeDifference;
					LogUtil.d(TAG, "notification will be triggered at "
							+ new Date(realTime));
				}
				// A still-future time is used as is.
				triggerTime = timeDifference;
			}
		}
		return triggerTime;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isTimePast(int day, int triggerHour, int triggerMinute) {

		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based while the "MM" pattern is one-based.
			int month = c.get(Calendar.MONTH) + 1;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy.MM.dd.HH.mm.ss");

			StringBuilder builder = new StringBuilder();
			builder.append(year).append(".").append(month).append(".")
					.append(day);
			builder.append(".").append(triggerHour).append(".")
					.append(triggerMinute).append(".0");
			// A non-lenient check is not set, so a day beyond the month's end rolls into the next
			// month, e.g. day 33 in a 31-day month is the 2nd of the next.
			Date date = sdf.parse(builder.toString());
			// Stored in a field that calculateTriggerTime reads right after this call; the two
			// calls must stay in that order.
			timeDifference = date.getTime() - System.currentTimeMillis();
			if (timeDifference < 0) {
				return true;
			}

		} catch (Exception e) {

			// On a parse failure timeDifference keeps its previous value and false is returned.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * triggerDayOfWeek and the result use Calendar DAY_OF_WEEK numbering, SUNDAY=1 to SATURDAY=7.
	 */
	private int calculateDay(int triggerDayOfWeek) {
		int currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		if (triggerDayOfWeek - currentDayOfWeek < 0) {

			// Adds SATURDAY (7) to a negative gap to reach the next week, e.g. Friday (6) to
			// Monday (2): 7 + (2 - 6) = 3 days ahead.
			currentDay = currentDay + Calendar.SATURDAY
					+ (triggerDayOfWeek - currentDayOfWeek);
		} else {
			// The same weekday gives today; isTimePast then decides whether a week is added.
			currentDay = currentDay + (triggerDayOfWeek - currentDayOfWeek);
		}
		return currentDay;

	}

	public class NotificationInfo {

		private boolean isLoop;

		private int triggerDayOfWeek;

		private int triggerHour;

		private int triggerMinute;

		private int nextTriggerDayOfWeek;

		private int nextTriggerHour;

		private int nextTriggerMinute;

		private int smallIcon;

		private int largeIcon;

		private String title;

		private String message;

		public NotificationInfo(int smallIcon, int largeIcon, String title,
				String message, boolean isLoop) {

			this.smallIcon = smallIcon;
			this.largeIcon = largeIcon;
			this.title = title;
			this.message = message;
			this.isLoop = isLoop;
		}

		/**
		 * @param triggerDayOfWeek
		 *            would be one of the numbers in between 1 ~ 7
		 * @param triggerHour
		 *            would be one of the numbers in between 0 ~ 23
		 * @param triggerMinute
		 *            would be one of the numbers in between 0 ~ 59
		 */
		public void setTriggerTime(int triggerDayOfWeek, int triggerHour,
				int triggerMinute) {

			this.triggerDayOfWeek = triggerDayOfWeek;
			this.triggerHour = triggerHour;
			this.triggerMinute = triggerMinute;
		}

		public void setTriggerTimeForNextTime(int triggerDayOfWeek,
				int triggerHour, int triggerMinute) {

			this.nextTriggerDayOfWeek = triggerDayOfWeek;
			this.nextTriggerHour = triggerHour;
			this.nextTriggerMinute = triggerMinute;

		}

		public String getTitle() {

			return title;
		}

		public String getMessage() {
			return message;
		}

		public int getTriggerDay() {

			return triggerDayOfWeek;
		}

		public int getTriggerHour() {

			return triggerHour;
		}

		public int getTriggerMinute() {

			return triggerMinute;
		}

		public int getNextTriggerDayOfWeek() {

			return nextTriggerDayOfWeek;
		}

		public int getNextTriggerHour() {

			return nextTriggerHour;
		}

		public int getNextTriggerMinute() {
			return nextTriggerMinute;
		}

		public int getSmallIcon() {

			return smallIcon;
		}

		public int getLargeIcon() {

			return largeIcon;
		}

		public boolean isLoop() {

			return isLoop;
		}

		/**
		 * Compares title, message, loop flag and trigger time; the next-time fields and icons take
		 * no part.
		 */
		@Override
		public boolean equals(Object o) {

			if (o instanceof NotificationInfo) {
				NotificationInfo other = (NotificationInfo) o;
				if (other.getMessage().equals(this.message)
						&& other.getTitle().equals(this.title)
						&& other.isLoop() == isLoop
						&& other.getTriggerHour() == triggerHour
						&& other.getTriggerMinute() == triggerMinute
						&& other.getTriggerDay() == triggerDayOfWeek) {

					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {

			int isLoopValue = isLoop ? 1 : 0;
			return message.hashCode() + title.hashCode() + triggerHour
					+ triggerMinute + triggerDayOfWeek + isLoopValue;
		}

	}

	private class DateUtils {

		public static final int SECOND_IN_MILLIS = 1000;
		public static final int MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
		public static final int HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
		/**
		 * Computed in int, 86400000, which still fits before widening to long.
		 */
		public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
		public static final long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;

	}
}
