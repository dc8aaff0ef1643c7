/*
 * Listens, while the service runs, for the com.pritaren.upload_log broadcast and starts an
 * error-log upload through a new LogUploader for each one. The receiver is registered in onCreate
 * and removed in onDestroy. The handler given to LogUploader only logs message codes 104 and 105
 * as upload success and fault, ignoring other codes.
 */
package com.obdera.frame.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class UpLoadLogService extends Service {
	private UploadLogReceiver receiver;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 104:
				LogUtil.debug("UpLoadLogService", "UPLOAD_SUCCESS");
				break;
			case 105:
				LogUtil.debug("UpLoadLogService", "UPLOAD_FAULT");
				break;
			}
		};
	};

	/**
	 * Returning null means the service cannot be bound and works only when started.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new UploadLogReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pritaren.upload_log");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class UploadLogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.pritaren.upload_log".equals(intent.getAction())) {
				new LogUploader(context, handler).uploadErrorLog();
			}
		}

	}
}
