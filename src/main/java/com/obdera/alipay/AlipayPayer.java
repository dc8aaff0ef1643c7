/*
 * Runs a two-stage payment: start() runs the caller's AlipayTask on a background thread, and the
 * task reports an order string or a failure through AlipayHandler. On the handler's looper thread,
 * an order string starts PayTask.pay on another thread, and that result comes back as a message
 * that becomes one listener call. Messages carry the state between threads: 11 is order info, 10
 * is failure and 1 is the pay result. The listener is read when each message is handled, so
 * setListener only has to run before the result arrives.
 */
package com.obdera.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

// 该类负责支付的执行
// 发送标志，最终都要两种状态，即成功和失败，成功为一个，失败为一个，因此用回调通知函数
// 因此该类的构造函数就需要一个回调函数，这里就定义一个回调接口，拉取和发送到此为止
// 支付那边可以用handler，执行后支付有结果，将消息主动发送给该类，因此就可以使用handler
public class AlipayPayer {

	private Activity activity;
	private AlipayHandler handler;

	private AlipayTask task;
	private AlipayListener listener;

	// 构造函数初始化状态机
	public AlipayPayer(Activity activity, AlipayTask task) {

		this.activity = activity;
		this.task = task;

		// The handler binds to the calling thread's looper if it has one, otherwise to the main
		// looper, and listener callbacks run there; if neither exists, the task gets a null
		// handler.
		Looper looper = null;

		if ((looper = Looper.myLooper()) != null) {
			this.handler = new AlipayHandler(this, looper);

		} else if ((looper = Looper.getMainLooper()) != null) {
			this.handler = new AlipayHandler(this, looper);

		} else {
			this.handler = null;

		}

	}

	// 定义发送消息的函数
	public void start(){
		
		Thread thread = new Thread(){
			public void run(){
				if(null!=task){
					// execute runs off the looper thread and must end by calling sendResult or
					// sendFailure, or no listener call follows.
					task.execute(handler);
				}
			}			
		};
		
		thread.start();
	}

	// 支付
	protected void payOrder(final String orderInfo) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				// 构造PayTask 对象
				PayTask aliPay = new PayTask(activity);

				// 调用支付接口，获取支付结果
				String result = aliPay.pay(orderInfo, true);
				Log.v("AliPayer", "");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				// Posting moves the result from the pay thread back to the handler's looper, where
				// case 1 reads it.
				handler.sendMessage(msg);
				Log.v("AliPayer", "");

			}

		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	// 定义回调任务
	public interface AlipayTask {

		// 拉取并发送订单
		public void execute(AlipayHandler handler);

	}

	// 上面的回调函数返回成功或失败，应该用回调接口，回调包括成功和失败
	public interface AlipayListener {

		// 最终结果要么成功，要么失败
		public void onSuccess();
		public void onFailure();

	}

	public void setListener(AlipayListener listener) {
		this.listener = listener;

	}

	public final class AlipayHandler extends Handler {

		private AlipayPayer owner;

		public AlipayHandler(AlipayPayer owner, Looper looper) {

			super(looper);
			this.owner = owner;

		}

		public void sendResult(String orderInfo) {

			Message msg = Message.obtain();
			msg.what = 11;
			msg.obj = orderInfo;

			this.sendMessage(msg);

		}

		public void sendFailure() {

			Message message = Message.obtain();
			message.what = 10;
			this.sendMessage(message);

		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				Log.v("AliPayer", "");

				PayResult payResult = new PayResult((String) msg.obj);

				// Only a resultStatus of exactly "9000" calls onSuccess; "8000" and every other
				// value, a null status included, call onFailure.
				String resultStatus = payResult.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					Log.v("AliPayer", "");
					if (null != listener) {
						listener.onSuccess();
					}

				} else {

					if (TextUtils.equals(resultStatus, "8000")) {

						Log.v("AliPayer", "");
						if(null!=listener){
							listener.onFailure();
						}

					} else {

						// 其他值判断为支付失败
						Log.v("AliPayer", "");
						if (null != listener) {
							listener.onFailure();

						}

					}
				}

				break;

			case 2: {
				Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}

			case 10:

				if (null != listener) {
					listener.onFailure();
				}
				break;

			case 11:

				String orderInfo = (String) msg.obj;
				// A null or empty order string counts as a failure and never reaches PayTask.
				if (!TextUtils.isEmpty(orderInfo)){
					payOrder(orderInfo);
				} else {
					if (null != listener) {
						listener.onFailure();
					}
				}

				break;

			default:
				break;
			}

		}

	}

}
