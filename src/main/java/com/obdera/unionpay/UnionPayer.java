/*
 * Drives a UnionPay payment: startPayment shows a spinner and asks the UnionPayLauncher for a
 * transaction number, and the launcher reports back through UnionPayHandler messages. A number
 * launches the UnionPay plugin through UPPayAssistEx. Failure, error or cancel messages close the
 * spinner and call the matching UnionPayCallback method. If the plugin is missing, a dialog offers
 * to install it from a raw resource. The progressDialog field is only touched inside
 * runOnUiThread.
 */
package com.obdera.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdera.apk.install.ApkInstaller;
import com.obdera.recharge.PayResourceIds;
import com.unionpay.UPPayAssistEx;

public class UnionPayer {

	private Activity activity;
	private String transactionNumber;
	private UnionPayHandler handler;
	private ProgressDialog progressDialog;

	private UnionPayLauncher launcher;
	private UnionPayCallback callback;

	public UnionPayer(Activity activity, UnionPayLauncher launcher) {

		this.activity = activity;
		this.launcher = launcher;

		if (activity == null || launcher == null) {
			// Both arguments are required; a null for either throws before any handler is created.
			throw new RuntimeException("");
		}

		Looper looper = null;

		// Callbacks run on the calling thread's looper if it has one, otherwise on the main
		// looper.
		if ((looper = Looper.myLooper()) != null) {
			this.handler = new UnionPayHandler(this, looper);

		} else if ((looper = Looper.getMainLooper()) != null) {
			this.handler = new UnionPayHandler(this, looper);

		} else {
			this.handler = null;

		}

	}

	public void startPayment() {
		if (launcher != null) {
			showProgress("");
			// The launcher must answer with sendTransactionNumber, sendFailure, sendError or
			// sendCancel; each of these closes the spinner shown just above.
			launcher.launch(handler);
		}
	}

	public void cancelPayment() {
		if (launcher != null) {
			launcher.abort(handler);
		}
	}

	private void launchUnionPay() {

		// startPay gets the stored transaction number and mode "00", and its return value picks
		// the branch below; results other than 2, PLUGIN_NOT_FOUND and PLUGIN_VALID call no
		// callback.
		int ret = UPPayAssistEx.startPay(activity, null, null, transactionNumber,
				"00");

		// 插件未安装的情况
		Log.v("UnionPayer", "startPay return:ret=" + ret);
		if (ret == 2 || ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setCancelable(false);
			dialog.setTitle("");
			dialog.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button installs the plugin from the bundled raw APK; both buttons then
			// dismiss the dialog and call onSuccess2.
			dialog.setNegativeButton("",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					// 进行插件的安装
					ApkInstaller.installFromRaw(activity, PayResourceIds.PluginIds.uppay_plugin);
					dialog.dismiss();

					if (callback != null) {
						callback.onSuccess2();
					}
				}
			});
			dialog.setPositiveButton("",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					// 中止插件的安装
					dialog.dismiss();

					if (callback != null) {
						callback.onSuccess2();
					}
				}

			});
			AlertDialog alertdialog = dialog.create();
			alertdialog.show();

		} else if (ret == UPPayAssistEx.PLUGIN_VALID) {

			if (callback != null) {
				callback.onSuccess2();
			}
		}

	}

	public void setCallback(UnionPayCallback callback) {
		this.callback = callback;
	}

	public interface UnionPayLauncher {

		public void launch(UnionPayHandler handler);
		public void abort(UnionPayHandler handler);

	}

	public interface UnionPayCallback {

		public void onSuccess2();
		public void onCancel();
		public void onFailure2();

	}

	public final class UnionPayHandler extends Handler {

		private UnionPayer owner;

		public UnionPayHandler(UnionPayer owner, Looper looper) {

			super(looper);
			this.owner = owner;

		}

		public void sendTransactionNumber(String transactionNumber) {
			Message msg = Message.obtain();
			msg.what = 11;
			msg.obj = transactionNumber;
			this.sendMessage(msg);
		}

		public void sendFailure() {
			Message message = Message.obtain();
			message.what = 10;
			this.sendMessage(message);
		}

		public void sendCancel() {
			Message message = Message.obtain();
			message.what = 21;
			this.sendMessage(message);
		}

		public void sendError() {
			Message message = Message.obtain();
			message.what = 20;
			this.sendMessage(message);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Failure (10) and error (20) both end in onFailure2, and cancel (21) ends in
			// onCancel.
			case 10:

				dismissProgress();
				if (null != callback) {
					callback.onFailure2();
				}

				break;

			case 11:

				dismissProgress();

				String transactionNumber = (String) msg.obj;
				// An empty transaction number counts as a failure; a non-empty one is saved in the
				// outer field before launchUnionPay reads it.
				if (!TextUtils.isEmpty(transactionNumber)) {
					UnionPayer.this.transactionNumber = transactionNumber;
					launchUnionPay();

				} else {
					if (null != callback) {
						callback.onFailure2();
					}
				}

				break;

			case 20:

				dismissProgress();
				if (null != callback) {
					callback.onFailure2();
				}
				break;

			case 21:

				dismissProgress();
				if (null != callback) {
					callback.onCancel();
				}
				break;

			default:
				break;
			}

		}

	}

	public void dismissProgress() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
	}

	public void showProgress(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any open dialog is cancelled first, so at most one spinner exists, and it is not
				// cancelable, so only dismissProgress closes it.
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				progressDialog = createProgressDialog(msg);
				progressDialog.show();
			}
		});
	}

	private ProgressDialog createProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

}
