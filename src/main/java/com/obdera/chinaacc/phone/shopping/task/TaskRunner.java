/*
 * Runs a TaskBody on a new thread and delivers its result back to a Looper thread. The constructor
 * binds a ResultHandler to the constructing thread's looper, or to the main looper if there is
 * none. The body reports through postSuccess or postFailure, which queue messages (what 1 or 0);
 * handleMessage turns these into ResultListener calls on that looper's thread. The listener is
 * read only when a message is handled, so one set after startTask still gets the result if it is
 * set before delivery.
 */
package com.obdera.chinaacc.phone.shopping.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskRunner {

	public interface TaskBody {
		void execute(ResultHandler handler);
	}

	private TaskBody worker;
	private ResultHandler handler;

	public TaskRunner(TaskBody worker) {
		super();
		this.worker = worker;
		// use the current thread's looper,
		// if there is none fall back to the main looper
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new ResultHandler(this, looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				handler = new ResultHandler(this, looper);
			} else {
				handler = null;
			}
		}
	}

	/**
	 * Each call starts another thread that runs the same body with the same handler.
	 */
	public void startTask() {
		final Thread t = new Thread() {
			public void run() {
				worker.execute(handler);
			}
		};
		t.start();
	}

	private ResultListener listener;

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public static interface ResultListener {
		public void onSuccess(Object arg);

		public void onFailure(Object arg);
	}

	public final class ResultHandler extends Handler {

		private TaskRunner owner;

		public ResultHandler(TaskRunner owner, Looper looper) {
			super(looper);
			this.owner = owner;
		}

		public void postSuccess(Object arg) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = arg;
			this.sendMessage(m);
		}

		public void postFailure(Object arg) {
			Message m = Message.obtain();
			m.what = 0;
			m.obj = arg;
			this.sendMessage(m);
		}

		/**
		 * Messages with any what value other than 1 or 0 are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (TaskRunner.this.listener != null) {
					TaskRunner.this.listener.onSuccess(msg.obj);
				}
				break;
			case 0:
				if (TaskRunner.this.listener != null) {
					TaskRunner.this.listener.onFailure(msg.obj);
				}
				break;
			}

		}
	}
}
