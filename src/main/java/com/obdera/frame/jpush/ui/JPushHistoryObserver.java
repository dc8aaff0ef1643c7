/*
 * Content observer that forwards every change notification to its handler as a message with what
 * set to 12357001.
 */
package com.obdera.frame.jpush.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 推送历史变化时，向handler发送消息12357001
 */
public class JPushHistoryObserver extends ContentObserver {

	private Handler handler;

	public JPushHistoryObserver(Handler handler) {
		// Passing the handler to super makes onChange run on that handler's thread.
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.obtainMessage(12357001).sendToTarget();
	}
}
