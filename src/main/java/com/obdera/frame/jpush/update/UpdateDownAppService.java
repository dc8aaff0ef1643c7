/*
 * Downloads an APK with the system DownloadManager and opens the installer when it finishes.
 * onStart reads "title" and "url" from the intent and builds a Wi-Fi-only request into the public
 * Downloads directory under a timestamped name. It enqueues that request unless the same URI is
 * already running, and startDownload then posts an ongoing notification. While the service lives,
 * a content observer updates the notification's progress. A completion receiver clears the
 * notification, opens the file and stops the service. If the directory cannot be created or
 * enqueueing throws, the URL is handed to a browser instead.
 */
package com.obdera.frame.jpush.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obdera.AppResources;

import java.io.File;

public class UpdateDownAppService extends Service {
	private String title;
	/**DownloadManager*/
	private DownloadManager downloadManager;
	/**下载ID*/
	private long downloadId;
	/**下载APK的文件名*/
	private String fileName;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver uses the id carried by the broadcast and relies on downloadManager
			// having been set in onStart.
			if (intent == null || !intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				return;
			}
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			cancelNotification();
			Uri uri;
			// Above API 10 the manager resolves the file's URI; older versions rebuild the path
			// from the Downloads directory and fileName.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				uri = downloadManager.getUriForDownloadedFile(downId);
			} else {
				uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ "/" + fileName));
			}
			openApk(uri);
			stopSelf();
		}
	};

	/**
	 * The Handler is created while the service is constructed, so onChange is posted to that
	 * thread's looper.
	 */
	ContentObserver downloadObserver = new ContentObserver(new Handler()) {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c != null) {
				c.moveToFirst();
				for (; !c.isAfterLast(); c.moveToNext()) {
					// Only the first row is read. For example, 3,500,000 of 7,000,000 bytes gives
					// 0.5 × 100 = 50 percent.
					int percent = (int) ((float) c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) / c
							.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) * 100);
					updateProgress(percent);
					break;
				}
			}
			c.close();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver and observer registered here are removed in onDestroy, tying them to the
		// service's lifetime.
		registerReceiver(downloadReceiver, intentFilter);
		getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
				downloadObserver);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			stopSelf();
			return;
		}
		title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		// downloadManager is first assigned here, so the observer and receiver depend on onStart
		// having run.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri resource = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		// The download may run only over Wi-Fi and never while roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		request.setMimeType(MimeTypeMap.getFileExtensionFromUrl(url));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// The system's own notification is hidden where supported, because the service posts
			// its own progress notification.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}
		request.setVisibleInDownloadsUi(true);
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!file.exists() || !file.isDirectory()) {
			if (!file.mkdirs()) {
				//无法创建下载目录，交给浏览器去下载
				openBrowser(url);
				stopSelf();
				return;
			}
		}

		// A timestamp gives each download a new file name, and the receiver's fallback path
		// depends on this field.
		fileName = System.currentTimeMillis() + ".apk";
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setTitle(title);
		// When the same URI is already running, the user only sees a toast; nothing is enqueued
		// and the service keeps running.
		if (isDownloading(resource)) {
			Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			startDownload(title, request);
		} catch (Exception e) {
			openBrowser(url);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
	}

	private void openApk(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isDownloading(Uri uri) {
		boolean downloading = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cursor = downloadManager.query(query);
		if (cursor == null)
			return downloading;
		cursor.moveToFirst();
		for (; !cursor.isAfterLast(); cursor.moveToNext()) {
			String downloadingUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
			if (Uri.parse(downloadingUrl).equals(uri)) {
				downloading = true;
				break;
			}
		}
		cursor.close();
		Log.v("DOWN", String.format("%s is downloading.return %s.", uri.toString(), String.valueOf(downloading)));
		return downloading;
	}

	protected void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(ID_NOTIFICATION);
		}
	}

	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	/**
	 * notify, update and cancel all use this one id, so they act on the same notification.
	 */
	private static final int ID_NOTIFICATION = 123123120;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startDownload(String title, DownloadManager.Request request) {
		downloadId = downloadManager.enqueue(request);
		notificationBuilder = new NotificationCompat.Builder(this);
		// The bar stays indeterminate until the observer's first update.
		notificationBuilder.setOngoing(true).setContentTitle(title).setProgress(100, 0, true)
				.setSmallIcon(AppResources.Drawable2.ic_launcher);
		Notification notification = notificationBuilder.build();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	public void updateProgress(int percent) {
		// This needs startDownload to have built notificationBuilder and notificationManager
		// first.
		notificationBuilder.setProgress(100, percent, false);
		notificationManager.notify(ID_NOTIFICATION, notificationBuilder.build());
	}

	private void openBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri u;
		try {
			u = Uri.parse(url);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(u);
		try {
			this.startActivity(intent);
		} catch (Exception e) {
			// This is reached when no installed activity can handle the view intent.
			Toast.makeText(getApplicationContext(), "未安装浏览器", Toast.LENGTH_SHORT).show();
		}
	}
}
