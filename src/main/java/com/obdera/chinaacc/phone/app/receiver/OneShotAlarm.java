/*
 * Receives the alarm set by AlarmScheduler and reads the text stored under EXTRA_KEY. Only when
 * ForegroundChecker reports the app is not in the foreground does it pass that text to
 * NotificationHelper to show a notification.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OneShotAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String value = intent.getStringExtra(AlarmScheduler.EXTRA_KEY);
		Log.d("OneShotAlarm", "onReceive=" + value);
		ForegroundChecker checker = ForegroundChecker.getInstance();
		if (!checker.isAppForeground()) {
			NotificationHelper helper = NotificationHelper.getInstance();
			helper.showNotification(value, context);
		}

	}
}
