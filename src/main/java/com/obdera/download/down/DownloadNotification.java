/*
 * Shows one ongoing, non-clearable notification with a progress bar, a percentage and the file
 * name, built on a custom RemoteViews layout. getInstance keeps a single instance per process.
 * DownloadService takes it in onCreate, calls updateProgress on each progress message, and calls
 * cancel when a download finishes or fails, or the service is destroyed.
 */
package com.obdera.download.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdera.download.R;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 下载提示栏
 *
 */
public class DownloadNotification {


	private Context context;
	private Notification notification = null;
	/**
	 * A fixed id, so each notify replaces the same notification and cancel removes it.
	 */
	private int notificationId = 200;
	private NotificationManager notificationManager = null;
	private int icon = R.drawable.ic_launcher;
	private String title;
	/**
	 * Built once by getInstance; later calls return it and ignore their arguments, so the first
	 * caller's context, target, title and icon stay in use.
	 */
	private static DownloadNotification instance = null;
	private Class<?> targetClass;

	public DownloadNotification(Context context, Class<?> targetClass,
			String title, int icon) {
		super();
		this.context = context;
		this.targetClass = targetClass;
		this.title = title;
		this.icon = icon;
		this.buildNotification();
	}

	public static DownloadNotification getInstance(Context context,
			Class<?> targetClass, String title, int icon) {
		if (instance == null) {
			instance = new DownloadNotification(context, targetClass, title,
					icon);
		}
		return instance;
	}

	private void buildNotification() {
		this.notification = new Notification(this.icon, this.title,
				System.currentTimeMillis());
		this.notification.contentView = new RemoteViews(this.context
				.getPackageName(), R.layout.notifi_layout);
		this.notification.contentView.setImageViewResource(
				R.id.notify_imageView, this.icon);
		this.notification.contentView.setProgressBar(R.id.notify_progressBar,
				100, 0, false);
		this.notification.contentView.setTextViewText(R.id.notify_textView,
				"0%");
		// With a target class, tapping launches it as a launcher activity in a new or reset task;
		// without one, the pending intent wraps an empty Intent.
		if (this.targetClass != null) {
			Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
			notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notifyIntent.setClass(this.context, this.targetClass);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			this.notification.contentIntent = PendingIntent.getActivity(this.context,
					0, notifyIntent, 0);
		} else {
			this.notification.contentIntent = PendingIntent.getActivity(this.context,
					0, new Intent(), 0);
		}
		// It cannot be swiped away, so it disappears only through cancel.
		this.notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 方法描述：更新进度条
	 *
	 *
	 * @param percent
	 *            进度百分比值，0~100
	 * @param fileName
	 *            待下载文件名
	 */
	public void updateProgress(int percent, String fileName) {
		try {
			// A new RemoteViews is built on each update so the notification holds only the latest
			// values instead of an ever-growing list of view actions.
			this.notification.contentView = new RemoteViews(context
					.getPackageName(), R.layout.notifi_layout);
			this.notification.contentView.setImageViewResource(
					R.id.notify_imageView, icon);
			this.notification.contentView.setProgressBar(
					R.id.notify_progressBar, 100, percent, false);
			this.notification.contentView.setTextViewText(R.id.notify_textView,
					percent + "%");
			notification.contentView.setTextViewText(R.id.msg_textView,
					fileName);
			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			// Any failure, for example from notify, is dropped, so a progress message never makes
			// the handler throw here.
			return;
		}
	}

	/**
	 * 方法描述：取消通知
	 *
	 *
	 */
	public void cancel() {
		notificationManager.cancel(this.notificationId);
	}

}
