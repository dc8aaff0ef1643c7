/*
 * Runs a caller-supplied Task on a new thread and relays its outcome to a ResultListener on a
 * looper thread. The task calls sendComplete or sendError on the CallbackHandler, which posts
 * message 11 or 10, and handleMessage turns these into onComplete or onError.
 */
package com.obdera.unionpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BackgroundTaskRunner {

	private Task task;
	private CallbackHandler handler;
	private ResultListener listener;

	public BackgroundTaskRunner(Task task) {

		this.task = task;

		Looper looper = null;

		// Uses the calling thread's looper if there is one, otherwise the main looper; if neither
		// exists, the task receives a null handler.
		if ((looper = Looper.myLooper()) != null) {
			this.handler = new CallbackHandler(this, looper);

		} else if ((looper = Looper.getMainLooper()) != null) {
			this.handler = new CallbackHandler(this, looper);

		} else {
			this.handler = null;

		}

	}

	public void start() {
		
		Thread thread = new Thread(){
			public void run(){
				if(null!=task){
					task.execute(handler);
				}
			}			
		};
		
		thread.start();
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public final class CallbackHandler extends Handler {

		private BackgroundTaskRunner owner;

		public CallbackHandler(BackgroundTaskRunner owner, Looper looper) {

			super(looper);
			this.owner = owner;

		}

		public void sendComplete(){
			Message message = Message.obtain();
			message.what = 11;
			this.sendMessage(message);
			
		}
		
		public void sendError(){
			Message message = Message.obtain();
			message.what = 10;
			this.sendMessage(message);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:
				// The listener is read when the message is handled, so it may be set after start()
				// if that happens before the task reports; with no listener the outcome is
				// dropped.
				if (null != listener) {
					listener.onError();
				}
				break;

			case 11:
				if (null != listener) {
					listener.onComplete();
				}
				break;

			default:
				break;
			}

		}

	}

	public interface Task {

		public void execute(CallbackHandler handler);

	}

	public interface ResultListener {

		public void onComplete();

		public void onError();

	}

}
