/*
 * Receives the alarm broadcasts scheduled by TimerNotification, shows the notification each one
 * carries and, for looping alarms, schedules the next one. onReceive copies the intent extras into
 * fields and removes this alarm's id from the comma-separated list kept through ShareUtil. It then
 * posts the notification with Notification.Builder when Utils.hasJellyBean() is true, or with the
 * older Notification API otherwise. Both notify methods read the fields onReceive filled, so they
 * only work after it has run.
 */
package com.snail.pushservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cyrorel.utils.LogUtil;
import com.snail.util.ShareUtil;
import com.snail.util.Utils;

import java.util.Date;
import java.util.Random;

public class TimerNotificationReceiver extends BroadcastReceiver {

	public static final String TAG = "TimerNotification";
	
	/**
	 * These keys must match the ones TimerNotification.setupAlarm uses with putExtra, or the
	 * values arrive as their defaults.
	 */
	public static final String ALARM_ID = "alarm_id";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String SMALL_ICON = "small_icon";
	public static final String LARGE_ICON = "large_icon";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String IS_LOOP = "is_loop";
	public static final String NEXT_TRIGGER_HOUR = "next_trigger_hour";
	public static final String NEXT_TRIGGER_MINUTE = "next_trigger_minute";
	public static final String NEXT_TRIGGER_DAY_OF_WEEK = "next_trigger_day_of_week";
	/**
	 * ShareUtil key for the list of pending alarm ids, stored with a trailing comma, for example
	 * "12,34,".
	 */
	public static final String ALARM_ID_IN_SHARE = "alarm_id_in_share";
	
	/**
	 * Filled on each broadcast and read by the notify methods on the same receiver instance.
	 */
	private int alarmId;
	private String title;
	private String message;
	private int smallIcon;
	private int largeIcon;
	private boolean isLoop;
	private int nextTriggerHour;
	private int nextTriggerMinute;
	private int nextTriggerDayOfWeek;
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogUtil.d(TAG, this+" triggered now at "+new Date());
		this.context = context;
		alarmId = intent.getIntExtra(ALARM_ID, 0);
		title = intent.getStringExtra(TITLE);
		message = intent.getStringExtra(MESSAGE);
		smallIcon = intent.getIntExtra(SMALL_ICON, 0);
		largeIcon = intent.getIntExtra(LARGE_ICON, 0);
		nextTriggerHour = intent.getIntExtra(NEXT_TRIGGER_HOUR, 0);
		nextTriggerMinute = intent.getIntExtra(NEXT_TRIGGER_MINUTE,0);
		// The default -1 means daily, the same value notifyEverydayAt stores as the next day of
		// week.
		nextTriggerDayOfWeek = intent.getIntExtra(NEXT_TRIGGER_DAY_OF_WEEK, -1);
		isLoop = intent.getBooleanExtra(IS_LOOP, false);
		 
		// Removal runs before re-scheduling. A looping alarm gets back the same id, built from the
		// same title, message, day, hour and minute, so removing afterwards would drop the new
		// alarm's id and cancelNotification could not cancel it.
		removeAlarmIdInShare();
		if (Utils.hasJellyBean()) {
			LogUtil.d(TAG, "notify on jelly bean");
			notifyOnJellyBean();
		}else {
			LogUtil.d(TAG, "notify under jelly bean");
			notifyUnderJellyBean();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void notifyOnJellyBean() {
		
        Notification.Builder builder= new Notification.Builder(context)
        .setContentTitle(title)
        .setContentText(message)
        .setSmallIcon(smallIcon)
        .setTicker(message)
        .setWhen(System.currentTimeMillis())
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true);

        // 0 means no large icon; the three-argument setNotification stores 0.
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}
        
		// The same random number is both the notification id and the PendingIntent request code,
		// so each firing posts its own notification instead of replacing an earlier one.
		int randomNumber = new Random(System.currentTimeMillis()).nextInt();        
		// The activity is resolved by the action name, the package name plus ".LaunchNotifier".
		Intent notificationIntent = new Intent(context.getPackageName()+".LaunchNotifier");
		notificationIntent.putExtra("NOTIFICATION_ID", randomNumber);
		notificationIntent.putExtra("NOTIFICATION_TITLE", title);
		notificationIntent.putExtra("NOTIFICATION_MESSAGE", message);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any pending intent already held under this request code.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				randomNumber, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);        
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(randomNumber, builder.build());

		// An alarm for 8:00 that fires at 8:00:05 gets a time difference of -5 s, so the next
		// alarm is set a day minus 5 s later, at 8:00 the following day.
		if (isLoop) {

			TimerNotification n = TimerNotification.getInstance(context);
			// Overwrites the singleton's shared icon, title and message, so this call must come
			// before notify*.
			n.setNotification(smallIcon, largeIcon, title, message);
			if (nextTriggerDayOfWeek == -1) {

				n.notifyEverydayAt(nextTriggerHour, nextTriggerMinute);
			} else {
				n.notifyWeeklyAt(nextTriggerDayOfWeek, nextTriggerHour,
						nextTriggerMinute);
			}

		}
	}

	public void notifyUnderJellyBean() {

		// This path sets no large icon.
		Notification notification = new Notification();
		notification.icon = smallIcon;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = message;

		int randomNumber = new Random(System.currentTimeMillis()).nextInt();
		Intent notificationIntent =  new Intent(context.getPackageName()+".LaunchNotifier");
		notificationIntent.putExtra("NOTIFICATION_ID", randomNumber);
		notificationIntent.putExtra("NOTIFICATION_TITLE", title);
		notificationIntent.putExtra("NOTIFICATION_MESSAGE", message);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				randomNumber, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, message, contentIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(randomNumber, notification);

		if (isLoop) {

			TimerNotification n = TimerNotification.getInstance(context);
			n.setNotification(smallIcon, largeIcon, title, message);
			if (nextTriggerDayOfWeek == -1) {

				n.notifyEverydayAt(nextTriggerHour, nextTriggerMinute);
			} else {
				n.notifyWeeklyAt(nextTriggerDayOfWeek, nextTriggerHour,
						nextTriggerMinute);
			}
		}

	}

	/**
	 * Rebuilds the list without this alarm's id; for example, "12,34," with alarmId 12 becomes
	 * "34,".
	 */
	private synchronized void removeAlarmIdInShare() {
		
		// remove the used alarm id from the list,avoid cancel invalid alarm 
		// later
		try {
	      
			StringBuffer newAlarmIds = new StringBuffer();
			String allAlarmId = ShareUtil.read(ALARM_ID_IN_SHARE,"");
			LogUtil.d(TAG, "origin alarm ids are: "+allAlarmId);
			
			// An empty list splits to one empty entry, which is dropped so no "," is saved.
			String[] alarmIdArray = allAlarmId.split(",");
			if (alarmIdArray != null && alarmIdArray.length >0) {
				
				for (String id : alarmIdArray) {
					// Whole entries are compared, so id 1 does not remove 12.
					if (id.length() > 0 && !id.equals(String.valueOf(alarmId))) {
						
						newAlarmIds.append(id).append(",");
					}
				}
			}
			LogUtil.d(TAG, "new alarm ids are: "+newAlarmIds);
			
			ShareUtil.save(ALARM_ID_IN_SHARE, newAlarmIds.toString());
		} catch (Exception e) {
		
			LogUtil.e(TAG, e.getMessage(), e);
			// After a failure the whole list is cleared, and cancelNotification will then find no
			// ids to cancel.
			ShareUtil.clear(ALARM_ID_IN_SHARE);
		}
	}

}
