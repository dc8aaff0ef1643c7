/*
 * Fetches the libarm.so native library and installs it into a directory given by the caller,
 * reporting every outcome as a broadcast on the libarm action with an int "cmd" extra: 5 with a
 * percent, 11 when the file is fully fetched, 8 once installed, and -1 on any failure.
 * onStartCommand checks storage, then either installs a copy already present or starts a
 * DownloadTask on a worker thread. The task reports to ProgressHandler, which renames the finished
 * temp file and calls installLibrary. The downloading flag spans the whole run, and each terminal
 * path clears it and stops the service.
 */
package com.obdera.classroom.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AddonDownloadService extends Service {

	private ProgressHandler progressHandler;

	private Context context;

	/**
	 * Set when a request is accepted and cleared only on the terminal paths (no space, failure
	 * message, install finished), so start commands arriving mid-run are ignored.
	 */
	private boolean downloading = false;

	/**
	 * Any connectivity change that fails checkNetworkForDownload is turned into the same -1
	 * failure message the download thread uses. That includes a non-Wi-Fi network while the
	 * Wi-Fi-only preference is on.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!DownloadHelper.checkNetworkForDownload(context)) {
				Message msg = new Message();
				msg.what = -1;
				progressHandler.sendMessage(msg);
			}
		}
	};

	private DownloadTask downloadTask;

	/**
	 * Resolved once in onCreate. It is null when neither the configured path nor the fallback
	 * storage is usable, and onStartCommand treats that the same as a full card.
	 */
	private String downloadDir;

	/**
	 * Target directory read from the start intent; installLibrary copies the library here.
	 */
	private String libArmPath;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Created on the main thread, so handleMessage and the broadcasts it sends run there even
		// though the messages come from download threads.
		progressHandler = new ProgressHandler();
		downloadDir = DownloadHelper.getAvailableDownloadPath(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (downloading) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (intent != null) {
			downloading = true;
			// Only intents carrying the target library directory start any work.
			if (intent.hasExtra("vitamioLibARMPath")) {
				libArmPath = intent.getStringExtra("vitamioLibARMPath");
				if (StringUtil.isNotEmpty(downloadDir)) {
					if (!FileSpaceUtil.hasAvailableSpace(downloadDir)) {
						if (downloadTask != null) {
							downloadTask.setPaused(true);
						}
						Intent broadcast = new Intent();
						broadcast.setAction("com.obdera.libarm.downlaod");
						broadcast.putExtra("cmd", -1);
						broadcast.putExtra("msg", "存储卡空间不足");
						sendBroadcast(broadcast);
						downloading = false;
						stopSelf();
					} else {
						// A libarm.so already in the download directory is reused. Otherwise it is
						// fetched under the .tp temp name, so a partial download never carries the
						// final name.
						File file = new File(downloadDir, "libarm.so");
						if (!file.exists()) {
							startDownload();
						} else {
							installLibrary();
						}
					}
				} else {
					if (downloadTask != null) {
						downloadTask.setPaused(true);
					}
					Intent broadcast = new Intent();
					broadcast.setAction("com.obdera.libarm.downlaod");
					broadcast.putExtra("cmd", -1);
					broadcast.putExtra("msg", "存储卡空间不足");
					sendBroadcast(broadcast);
					downloading = false;
					stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Three-thread download into downloadDir as libarm.so.tp; the task posts what 5
				// and 11 messages to progressHandler.
				downloadTask = new DownloadTask(
						"http://www.downloads.example/android/libarm.so",
						downloadDir, "libarm.so.tp", 3, progressHandler,
						context);
				// Any exception becomes a -1 message, so the handler pauses the task, broadcasts
				// the failure and stops the service.
				try {
					downloadTask.startDownload();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					progressHandler.sendMessage(msg);

				}

			}
		}).start();

	}

	private class ProgressHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();

			// Only what 5 messages carry a filled map; for -1 the value may be null and for 11 it
			// is empty, and neither case reads it.
			Map<String, Object> progressParams = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			// 下载失败
			case -1:
				if (downloadTask != null) {
					downloadTask.setPaused(true);
				}
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", -1);
				sendBroadcast(intent);
				downloading = false;
				stopSelf();
				break;
			// 更新进度
			case 5:
				String percent = String.valueOf(progressParams.get("percent"));
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", 5);
				intent.putExtra("percent", percent);
				LogUtil.info("Addon", percent);
				sendBroadcast(intent);
				break;
			// 下载完成
			case 11:
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", 11);
				sendBroadcast(intent);
				// Completion renames libarm.so.tp to libarm.so after the cmd 11 broadcast has gone
				// out; installLibrary runs only if the rename succeeds.
				String sourcePath = downloadDir + File.separator
						+ "libarm.so";
				String tempPath = sourcePath + ".tp";
				boolean result = FileUtil.renameFile(tempPath, sourcePath);
				if (result) {
					installLibrary();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on its own thread. It creates libArmPath, makes an empty libarm.so there and copies the
	 * downloaded file over it. It broadcasts 8 on success, or -1 if the file could not be created
	 * or the copy failed, and both outcomes end the run.
	 */
	private void installLibrary() {
		new Thread() {
			@Override
			public void run() {
				FileUtil.createDirs(libArmPath);
				File file = new File(libArmPath, "libarm.so");
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File src = new File(downloadDir, "libarm.so");
				if (file.exists() && FileUtil.copyFile(src, file)) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.obdera.libarm.downlaod");
					broadcast.putExtra("cmd", 8);
					sendBroadcast(broadcast);
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction("com.obdera.libarm.downlaod");
					broadcast.putExtra("cmd", -1);
					sendBroadcast(broadcast);
				}
				downloading = false;
				stopSelf();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Pausing makes the task's next progress callback clear its running flag.
		if (downloadTask != null) {
			downloadTask.setPaused(true);
		}
		unregisterReceiver(networkReceiver);
		networkReceiver = null;
		super.onDestroy();
	}

}
