/*
 * Schedules and cancels one-shot alarms that broadcast to OneShotAlarm at a time computed as now
 * plus a delay, carrying a text extra. Each AlarmInfo supplies the extra, the request code that
 * keys the PendingIntent, and the delay amount and unit. cancel must be given the same request
 * code that was used in schedule.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {

	/**
	 * Describes one alarm. The unit defaults to hours, so new AlarmInfo("x", 234, 2) fires about
	 * two hours after schedule is called.
	 */
	public static class AlarmInfo {
		public AlarmInfo(String extra, int requestCode, int amount) {
			this.extra = extra;
			this.requestCode = requestCode;
			this.amount = amount;
		}

		public String extra;
		public int requestCode;
		public int amount;
		public int unit = Calendar.HOUR;
	}

	/**
	 * These are distinct request codes. Alarms scheduled with different codes get separate
	 * PendingIntents, so one does not replace the other.
	 */
	public static int requestCodeA = 234;
	public static int requestCodeB = 334;
	public static String EXTRA_KEY = "EXTRA";
	Context context;
	private AlarmManager alarmManager;

	public AlarmScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void schedule(AlarmInfo info) {
		Intent intent = new Intent(context, OneShotAlarm.class);
		intent.putExtra(EXTRA_KEY, info.extra);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		// Calendar.add rolls over larger fields. A 30-hour delay therefore lands on the next day.
		time.add(info.unit, info.amount); // delay
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Extras are not part of PendingIntent matching. The request code and target class are what
	 * select the alarm to cancel.
	 */
	public void cancel(AlarmInfo info) {
		Intent intent = new Intent(context, OneShotAlarm.class);
		intent.putExtra(EXTRA_KEY, info.extra);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(pendingIntent);
	}
}
