/*
 * Posts a single status-bar notification that uses the given text as title and ticker and opens
 * SplashActivity in a new task when tapped; the NotificationManager is fetched once, in the lazily
 * built shared instance.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.frame.activity.BaseApplication;

public class NotificationHelper {

	private static NotificationHelper instance;
	NotificationManager notificationManager;

	private NotificationHelper() {
		notificationManager = (NotificationManager) BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	public void showNotification(String value, Context context) {
		Notification notification = new Notification(R.drawable.ic_launcher, value, System.currentTimeMillis());
		//点击打开启动页
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class),
				Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
		// The notification is ongoing but also auto-cancels, so tapping it clears it, and its
		// timestamp is taken from the earlier Notification's when field.
		notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(value)
				.setWhen(notification.when)
				.setContentTitle(value)
				.setContentText("移动课程")
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setAutoCancel(true)
				.build();
		// Because the id is fixed, each call replaces the notification shown before it instead of
		// adding another.
		notificationManager.notify(20120826, notification);
	}
}
