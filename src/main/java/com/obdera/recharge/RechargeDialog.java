/*
 * Runs a study-card recharge flow in dialogs. startRecharge validates userId and token and then
 * opens a card-number input. Confirming hands the card number, the ids and a Handler to the
 * PaymentRequester. RechargeHandler then reacts to messages on that Handler: what 1 carries a
 * result string for RechargeResultParser, while 0 or any other value is a failure. Each case opens
 * a success or failure dialog, and the optional RechargeListener is notified except for unknown
 * codes. Button listeners toggle the dialog's private mShowing field by reflection, which keeps
 * the input dialog open when no card number is entered.
 */
package com.obdera.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.recharge.result.RechargeResultParser;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 充值的对话框
 * 
 */
public class RechargeDialog {

	/**
	 * Replaced by a new EditText each time showInputDialog runs, so confirmListener always reads
	 * the latest input dialog's field.
	 */
	private EditText cardInput;

	private Activity activity;

	/**
	 * Only the input dialog is stored here; the success and failure dialogs are local to their
	 * methods.
	 */
	private AlertDialog dialog;

	/**
	 * Set by startRecharge and passed unchanged to every submitRecharge call; both are null before
	 * the first startRecharge.
	 */
	private String userId, token;

	/**
	 * Optional; every callback site checks it for null first.
	 */
	private RechargeListener listener;

	public void setListener(RechargeListener listener) {
		this.listener = listener;
	}

	private PaymentRequester requester;

	private RechargeHandler handler;

	/**
	 * 构造函数，传递一个activity对象和接口对象
	 * 
	 * @param activity
	 * @param requester
	 *            接口，用户实现充值功能
	 */
	public RechargeDialog(Activity activity, PaymentRequester requester) {
		this.requester = requester;
		this.activity = activity;
		Looper looper;
		// Prefers the calling thread's looper, so results are handled on the thread that built the
		// dialog, and falls back to the main looper; if neither exists, handler stays null and
		// submitRecharge receives null.
		if ((looper = Looper.myLooper()) != null) {
			handler = new RechargeHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new RechargeHandler(looper);
		} else {
			handler = null;
		}
	}

	/**
	 * 开始充值
	 * 
	 * @param userId
	 * @param token
	 */
	public void startRecharge(String userId, String token) {

		// userId is rejected only when null or exactly empty, while token is also rejected when it
		// is only whitespace; for example userId " " passes, but token " " throws.
		if (userId == null || token == null || "".equals(userId)
				|| "".equals(token.trim())) {
			throw new RuntimeException("参数为空!");
		}
		this.userId = userId;
		this.token = token;
		// 显示信息输入
		showInputDialog();
	}

	/**
	 * 取消或结束按钮的点击事件
	 */
	private OnClickListener keepOpenListener = new OnClickListener() {

		// Used for the cancel and end buttons: it sets mShowing back to true so the dismiss that
		// follows the click closes the dialog, undoing an earlier setDialogHidden.
		@Override
		public void onClick(DialogInterface dlg, int which) {
			// 恢复mShowing标志，使对话框能够正常关闭
			setDialogShowing(dlg);
		}
	};

	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dlg, int which) {
			String cardNumber = cardInput.getText().toString().trim();
			if (cardNumber == null || "".equals(cardNumber)) {
				// 将mShowing设为false，使对话框在点击后不被关闭
				setDialogHidden(dlg);
				Toast.makeText(activity, "请输入卡号!", Toast.LENGTH_SHORT).show();
			} else {
				final AlertDialog d = (AlertDialog) dlg;
				// 恢复mShowing标志，使对话框能够正常关闭
				setDialogShowing(dlg);
				// The confirm button is made unclickable before the request is sent, so a further
				// tap on the same dialog cannot submit a second time.
				Button btn = d.getButton(DialogInterface.BUTTON_POSITIVE);
				if (btn != null) {
					btn.setClickable(false);
				}
				// The application context is passed instead of the activity, and handler may be
				// null if the constructor found no looper.
				requester.submitRecharge(activity.getApplicationContext(),
						handler, userId, token, cardNumber);
			}
		}
	};

	private OnClickListener continueListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dlg, int which) {
			// 继续充值
			dlg.cancel();
			// The result dialog is cancelled, and a fresh input dialog with a new cardInput is
			// built for another card.
			showInputDialog();
		}
	};

	/**
	 * 显示卡号输入对话框
	 */
	private void showInputDialog() {
		Builder builder = new Builder(activity);
		builder.setTitle("学习卡充值");
		cardInput = new EditText(activity);
		cardInput.setHint("请输入学习卡卡号");
		builder.setView(cardInput);
		builder.setCancelable(true);
		builder.setPositiveButton("充值", confirmListener);
		builder.setNegativeButton("取消", keepOpenListener);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示成功的结果对话框
	 * 
	 * @param msg
	 */
	private void showSuccessDialog(String msg) {
		Builder builder = new Builder(activity);
		builder.setTitle("学习卡充值");
		TextView result = new TextView(activity);
		result.setText(msg);
		builder.setView(result);
		builder.setCancelable(true);
		builder.setPositiveButton("继续充值", continueListener);
		builder.setNegativeButton("结束", keepOpenListener);
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * 显示失败对话框
	 * 
	 * @param msg
	 */
	private void showFailureDialog(String msg) {
		Builder builder = new Builder(activity);
		builder.setTitle("学习卡充值");
		TextView result = new TextView(activity);
		result.setText(msg);
		builder.setView(result);
		// Unlike the success dialog, this one cannot be closed with back, so the user must pick
		// continue or end.
		builder.setCancelable(false);
		builder.setPositiveButton("继续充值", continueListener);
		builder.setNegativeButton("结束", keepOpenListener);
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * 设置为隐藏
	 * 
	 * @param dlg
	 */
	private void setDialogHidden(DialogInterface dlg) {
		// The field is looked up on the superclass of dlg's runtime class, so this works only when
		// that superclass declares mShowing; otherwise the exception is printed and the flag is
		// left unchanged.
		try {
			Field field = dlg.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false
			field.set(dlg, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置为展示
	 * 
	 * @param dlg
	 */
	private void setDialogShowing(DialogInterface dlg) {
		try {
			Field field = dlg.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true
			field.set(dlg, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充值结果的监听
	 */
	public interface RechargeListener {

		/**
		 * Called from RechargeHandler right after the success dialog is shown.
		 */
		void onRechargeSuccess();
		
		/**
		 * Called for what 1 when the status is not true and for what 0, but not for other message
		 * codes.
		 */
		void onRechargeFailure();
	}

	/**
	 * 充值发送的调用接口
	 */
	public interface PaymentRequester {

		/**
		 * 提交学习卡充值请求
		 * 
		 * @param context
		 * @param handler
		 * @param userId
		 * @param token
		 * @param cardNumber
		 */
		void submitRecharge(Context context, Handler handler, String userId,
				String token, String cardNumber);
	}
	
	/**
	 * 处理充值结果的handler
	 */
	@SuppressLint("HandlerLeak")
	private class RechargeHandler extends Handler {

		public RechargeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 1 means a response string arrived in obj, 0 means the request failed, and any other
			// value is treated as a failure without notifying the listener.
			switch (msg.what) {
			case 1:// 充值请求返回
				// obj must be a String for this case, or the cast throws ClassCastException.
				String resultXml = (String) msg.obj;
				RechargeResultParser parser = new RechargeResultParser();
				HashMap<String, String> result = parser.parseResponse(resultXml);
				
				// Boolean.valueOf is true only for "true" in any case, so a missing status key
				// gives false and the failure dialog shows the msg entry.
				if (Boolean.valueOf(result.get("status"))) {
					showSuccessDialog("充值成功!");
					if (listener != null) {
						listener.onRechargeSuccess();
					}
				} else {
					showFailureDialog(result.get("msg"));
					if (listener != null) {
						listener.onRechargeFailure();
					}
				}

				break;
			case 0:// 充值失败
				showFailureDialog("充值失败!");
				if (listener != null) {
					listener.onRechargeFailure();
				}
				break;
			// A failure dialog is shown, but the listener is not told.
			default:
				showFailureDialog("充值失败!");
				break;
			}
			super.handleMessage(msg);
		}

	}

}
