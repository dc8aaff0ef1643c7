/*
 * Hosts the order page in a WebView and lets its JavaScript start payment by account balance,
 * UnionPay, study card, Alipay (plain or with instalment periods), WeChat Pay or a CMB page; the
 * results come back through the listener methods this activity implements. On start it reads the
 * voucher list from the intent and re-syncs the shared selected-course list,
 * ModelApplication.sNameList, with the server. Each successful payment clears that list and posts
 * message 10 after 500 ms. The handler then wipes the local subject and course tables, removes the
 * paid courses from the server cart and reloads subjects, finishing the activity when that load
 * returns. A count of in-page navigations decides whether Back steps the WebView back or closes
 * the page.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.shopping.cart.CartBase;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.model.CourseEntry;
import com.obdera.chinaacc.phone.shopping.model.DownloadTask;
import com.obdera.chinaacc.phone.shopping.network.AlipaySignRequest;
import com.obdera.chinaacc.phone.shopping.network.HandlerMessageSender;
import com.obdera.chinaacc.phone.shopping.network.OrderStatusChecker;
import com.obdera.chinaacc.phone.shopping.network.PaymentTask;
import com.obdera.chinaacc.phone.shopping.network.SubjectLoader;
import com.obdera.chinaacc.phone.shopping.parser.ShoppingJsonParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.task.Fetcher;
import com.obdera.chinaacc.phone.shopping.util.CartManager;
import com.obdera.chinaacc.phone.shopping.util.ShoppingNavigator;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ProgressDialogFactory;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.recharge.RechargeDialog;
import com.obdera.recharge.RechargeDialog.RechargeListener;
import com.obdera.alipay.AlipayPayer;
import com.obdera.alipay.AlipayPayer.AlipayListener;
import com.obdera.unionpay.BackgroundTaskRunner;
import com.obdera.unionpay.BackgroundTaskRunner.ResultListener;
import com.obdera.unionpay.UnionPayer;
import com.obdera.unionpay.UnionPayer.UnionPayCallback;
import com.obdera.wxpay.PayListener;
import com.obdera.wxpay.WxPayTask;
import com.obdera.tracking.util.AppInfo;
import com.obdera.tracking.util.StringChecker;
import com.analytics.agent.StatisticsAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单web页面
 */
public class OrderWebActivity extends BaseShopWebActivity implements RechargeListener, ResultListener, UnionPayCallback, AlipayListener {
	private Context context;
	private ProgressDialog progressDialog;// 显示进度条

	int majorId = -1;
	/**
	 * Comma-separated course ids from the "selectCourse" extra; submitOrder splits them and
	 * removes each id from the server cart, and skips that step when the value is null or empty.
	 */
	String selectCourse = "";

	/**
	 * Kept as a field so onActivityResult can reach the same payer after the UnionPay screen
	 * returns; a new one replaces it on every payment request.
	 */
	protected UnionPayer unionPayTask;// 银联任务器

	private CartManager orderManager;// 购物车管理器
	/**
	 * Built once in initData from voucherList; stays null when the intent has no "cartData" bundle
	 * or the list is empty.
	 */
	private String voucherJson; // 优惠券json串
	private ArrayList<DownloadTask> voucherList;

	/** - 是否支付完成标识 */
	private int payCompleted = 0;
	/** - 页面跳转次数 */
	private int webBackCount = 0;

	@Override
	protected void initData() {
		super.initData();
		context = OrderWebActivity.this;
		// context must be assigned first because the cart manager is built from it.
		orderManager = new CartManager(context, UserSession.getUid());
		selectCourse = getIntent().getStringExtra("selectCourse");
		majorId = getIntent().getIntExtra("majorId", -1);
		// 获取优惠券信息
		Bundle cartData = getIntent().getBundleExtra("cartData");
		if (cartData != null) {
			voucherList = (ArrayList<DownloadTask>) cartData.getSerializable("voucherData");
			// For example, two vouchers give {"voucherList":[{"voucherID":…,"isUse":…},{…}]}.
			voucherJson = buildVoucherJson(voucherList);
			Log.i("request", "优惠券=" + voucherJson);
		}
		// Fires an asynchronous request; sNameList is replaced only when the response arrives, so
		// it may still hold the old selection for a while.
		syncSelectedCourses();
	}

	@Override
	public void setupWebView() {
		JavaScriptInterface jsi = new JavaScriptInterface();
		// Page scripts call the methods of JavaScriptInterface under this exact name, so renaming
		// it breaks the page's payment buttons.
		webView.addJavascriptInterface(jsi, "JavaScriptInterface");
		webView.setWebViewClient(webViewClient);
		bindBackButton();
	}

	/** - 绑定返回按钮 */
	private void bindBackButton() {
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back only when exactly one in-page navigation has been counted; a count of
				// 0 or 2 or more closes the activity. For example, after one link the count is 1,
				// so Back goes back and drops it to 0, and the next Back finishes.
				if (webView != null && webView.canGoBack()) {
					if (webBackCount == 1) {// 是否跳过之前已经返回过的页面
						webView.goBack();
						webBackCount--;
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});
	}

	/** - 初始化WebView */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// After a payment reports completion the count stops growing, so pages loaded
			// afterwards never enable the one-step Back.
			if (payCompleted != 1) {
				webBackCount++;
			}
			// Every navigation request passes through here, which is where webBackCount is
			// counted.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
		}
	};

	/** - javascript交互接口 */
	public class JavaScriptInterface {

		/**
		 * - 删除购物车中已经付款的课程课程
		 * 
		 * @param combineCourse
		 */
		@JavascriptInterface
		public void deleteCartCourseSuccess(String combineCourse) {
			try {
				// Set before parsing, so even malformed JSON stops the navigation count.
				payCompleted = 1;
				JSONObject jsonObject = new JSONObject(combineCourse);
				// Expects {"combineCourse":"id1,id2"}; a missing key throws before the clear
				// below, leaving sNameList untouched.
				String combinedCourses = jsonObject.getString("combineCourse");
				ModelApplication.sNameList.clear();
				// A value of one character or less leaves the list empty; "12,34" becomes the
				// entries "12" and "34".
				if (combinedCourses != null && combinedCourses.length() > 1) {
					String courseIds[] = combinedCourses.split(",");
					for (int i = 0; i < courseIds.length; i++) {
						ModelApplication.sNameList.add(courseIds[i]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/** - 虚拟身份支付 */
		@JavascriptInterface
		public void startAccountPay() {
			showProgress(getResources().getString(R.string.global_loading));
			// Checks the order state for the current uid off the UI thread; the runner reports
			// back through this activity's listener methods, which dismiss the progress dialog.
			BackgroundTaskRunner asyncTaskRunner = new BackgroundTaskRunner(new OrderStatusChecker(UserSession
					.getUid(), context));
			asyncTaskRunner.setListener(OrderWebActivity.this);
			asyncTaskRunner.start();
		}

		/**
		 * - 银联支付
		 * 
		 * @param orderMoney
		 */
		@JavascriptInterface
		public void startUnoinPay(final String orderMoney) {
			if (StringChecker.isNotEmpty(orderMoney)) {
				StatisticsAgent.onEvent(OrderWebActivity.this, "Payfor_YL");
				showProgress(getResources().getString(R.string.global_loading));
				if (unionPayTask != null)
					unionPayTask = null;
				// The amount comes from the page unchanged; the second string argument is always
				// empty here.
				unionPayTask = new UnionPayer(OrderWebActivity.this, new PaymentTask(getApplicationContext(), UserSession.getSid(), "", orderMoney));
				unionPayTask.setCallback(OrderWebActivity.this);
				// The UnionPay result arrives later in onActivityResult.
				unionPayTask.startPayment();
			}
		}

		/** - 学习卡支付 */
		@JavascriptInterface
		public void startStudyCardPay() {
			StatisticsAgent.onEvent(OrderWebActivity.this, "Payfor_XX");
			// The outcome is reported to onRechargeSuccess or onRechargeFailure.
			RechargeDialog rechargeDialog = new RechargeDialog(OrderWebActivity.this, new HandlerMessageSender());
			rechargeDialog.setListener(OrderWebActivity.this);
			rechargeDialog.startRecharge(UserSession.getUid(), UserSession.getCookie());
		}

		/** - 支付宝支付 */
		@JavascriptInterface
		public void startAliPay(final String orderPrice) {
			StatisticsAgent.onEvent(OrderWebActivity.this, "Payfor_ZF");
			LogUtil.info(logTag, "支付宝支付,正在获取签名...");
			// An empty price does nothing, and no progress dialog is shown.
			if (StringChecker.isNotEmpty(orderPrice)) {
				AlipayPayer payer = new AlipayPayer(OrderWebActivity.this, new AlipaySignRequest(
						OrderWebActivity.this, "", orderPrice, 0));
				payer.setListener(OrderWebActivity.this);
				payer.start();
			}
		}

		/**
		 * - 启动微信支付
		 * 
		 * @param totalPrice
		 */
		@JavascriptInterface
		public void startWXPay(String totalPrice) {
			StatisticsAgent.onEvent(OrderWebActivity.this, "Payfor_WX");
			if (!TextUtils.isEmpty(totalPrice)) {
				IntentFilter infilter = new IntentFilter();
				// The action is built from the package name so it matches the check in
				// PayResultReceiver.
				infilter.addAction(getPackageName() + ".action.WXPayResult");
				payResultReceiver = new PayResultReceiver();
				// A new receiver is registered on each call; PayResultReceiver unregisters itself
				// after the first matching result.
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(payResultReceiver, infilter);
				// The app id, base URL, request path and key are all read from the ConfigManager
				// properties.
				String wxAppId = ConfigManager.getInstance().getProperties().getProperty("wxappid");
				String baseUrl = ConfigManager.getInstance().getProperties().getProperty("courseapi");
				String wxPayUrl = ConfigManager.getInstance().getProperties().getProperty("WX_PAY_REQUEST");
				String pkey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
				PayListener listener = new PayListener() {
					@Override
					public void onStart() {
						showProgress(getResources().getString(R.string.global_loading));
					}

					@Override
					public void onFinish() {
						dismissProgress();
					}
				};
				String appVersionName = AppInfo.getVersionName(activity);
				String urlKey = AppPreferences.getInstance().getSessionKey();
				String serviceKey = AppPreferences.getInstance().getLoginTime();
				// Posts to baseUrl plus the WX path with positional arguments; the progress dialog
				// follows the task through onStart and onFinish.
				new WxPayTask(getApplicationContext(), wxAppId, listener).execute(baseUrl + wxPayUrl, pkey, UserSession
						.getSid(), totalPrice, serviceKey, "1", appVersionName, urlKey, "1");
			}
		}

		/**
		 * - 花呗支付完成
		 * 
		 * @param jsonStr
		 */
		@JavascriptInterface
		public void huabeiPayFinished(final String jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Both keys are required; a missing one throws JSONException, which is only
				// printed, so no payment starts.
				String selectedTimes = jsonObject.getString("selectedTimes");
				String orderMoney = jsonObject.getString("orderMoney");
				AlipayPayer payer = new AlipayPayer(OrderWebActivity.this, new AlipaySignRequest(OrderWebActivity.this, selectedTimes, orderMoney, 1));
				payer.setListener(OrderWebActivity.this);
				payer.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * - 分期支付完成
		 * 
		 * @param result
		 */
		@JavascriptInterface
		public void fqPayFinished(String result) {
			// Only the exact string "ok" counts; any other result does nothing.
			if (StringChecker.isNotEmpty(result) && "ok".equals(result)) {
				clearSelectedCourses();
				scheduleSubmitOrder();
			}
		}

		/**
		 * - 招行支付
		 * 
		 * @param orderMoneyStr
		 */
		@JavascriptInterface
		public void startCMBPay(String orderMoneyStr) {
			Intent intent = new Intent(activity, CmbWebActivity.class);
			intent.putExtra("orderMoneyStr", orderMoneyStr);
			// Request code 665 is matched in onActivityResult, where result code 666 counts as
			// success.
			startActivityForResult(intent, 665);
		}

	}

	/** - 获取响应地址 */
	@Override
	public String getWebUrl() {
		// Used for the page's load and again to reload the page after a recharge.
		return ShoppingApi.getOrderDetail(context);
	}

	/** - 充值成功 */
	@Override
	public void onRechargeSuccess() {
		dismissProgress();
		// A recharge only refreshes the page; the course-opening step is not run here.
		webView.loadUrl(getWebUrl());// 重新加载地址
	}

	@Override
	public void onRechargeFailure() {
		dismissProgress();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error), Toast.LENGTH_LONG)
		.show();
	}

	@Override
	public void onComplete() {
		dismissProgress();
		clearSelectedCourses();
		// Like onCancel, onSuccess and the WX and CMB success paths, this clears the selection and
		// schedules the order step.
		scheduleSubmitOrder();
	}

	/** - 清空购物车已选课程 */
	private void clearSelectedCourses() {
		// The list is static and shared, so every screen reading it sees an empty selection
		// afterwards.
		ModelApplication.sNameList.clear();
	}

	@Override
	public void onError() {
		dismissProgress();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error), Toast.LENGTH_LONG)
		.show();
	}

	@Override
	public void onCancel() {
		dismissProgress();
		clearSelectedCourses();
		scheduleSubmitOrder();
	}

	@Override
	public void onSuccess2() {
		dismissProgress();
	}

	@Override
	public void onFailure2() {
		dismissProgress();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error), Toast.LENGTH_LONG)
		.show();
	}

	@Override
	public void onSuccess() {
		dismissProgress();
		clearSelectedCourses();
		scheduleSubmitOrder();
	}

	/** - 延时发送消息 */
	private void scheduleSubmitOrder() {
		Message msg = new Message();
		// What 10 makes orderHandler show the opening-course dialog and run submitOrder after 500
		// ms.
		msg.what = 10;
		orderHandler.sendMessageDelayed(msg, 500);
	}

	/** - 清空订单-将已经支付的订单从服务器的购物车中清空 */
	private void submitOrder() {
		ShoppingSyncHelper syncHelper = new ShoppingSyncHelper(this);
		// Empties the local subject and course tables completely, but deletes user_course rows
		// only for the current uid.
		syncHelper.clearTable("subject");
		syncHelper.clearTable("course");
		syncHelper.deleteRows("user_course", "uid=?", new String[] { UserSession.getUid() });
		if (!TextUtils.isEmpty(selectCourse)) {
			CartBase cart = new ServerSyncCart(this, UserSession.getUid());
			String[] selectedCourseIds = selectCourse.split(",");
			if (selectedCourseIds != null) {
				for (String courseId : selectedCourseIds) {
					if (!TextUtils.isEmpty(courseId)) {
						CourseItem courseItem = new CourseItem();
						courseItem.setCourseId(courseId);
						// Each cart item is built from the id alone, with price 0.
						courseItem.setPrice(0);
						cart.removeItem(courseItem);
					}
				}
			}
		}
		// Reloads subjects for the session id and device id; success posts 15 so the finishing
		// work runs in orderHandler.
		Fetcher fetcher = new Fetcher(new SubjectLoader(UserSession.getSid(), DeviceInfo.getDeviceId(getApplicationContext()),
				"1"));
		fetcher.setCallback(new Fetcher.ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				orderHandler.sendEmptyMessage(15);
			}

			@Override
			public void onFailure(Object result) {
				// Even on failure the course change is broadcast and the activity finishes, after
				// a fault toast.
				dismissProgress();
				ToastUtil.show(context, getResources().getString(R.string.course_subject_fault));
				getContentResolver().notifyChange(CourseActivity.CHANGE_URI, null);
				ShoppingNavigator.notifyCourseUpdate(getApplicationContext());
				finish();
			}

		});
		fetcher.fetch();
	}

	/**
	 * Created while the activity is built, so it handles messages on that thread's looper.
	 */
	Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				showProgress(getResources().getString(R.string.buy_opening_course));
				// Without a network a warning is shown and the order step is skipped.
				if (NetworkUtil.isNetworkAvailable(activity)) {
					submitOrder();
				} else {
					ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
				}
				break;
			case 15:
				// Reached after the subject reload succeeds: it signals course listeners through
				// CHANGE_URI and ShoppingNavigator, then closes.
				dismissProgress();
				getContentResolver().notifyChange(CourseActivity.CHANGE_URI, null);
				ShoppingNavigator.notifyCourseUpdate(getApplicationContext());
				finish();
				break;
			default:
				dismissProgress();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** - 广播接收器-微信支付回调 */
	private PayResultReceiver payResultReceiver;

	/** - 广播接收器 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(getPackageName() + ".action.WXPayResult")) {
				// A missing extra counts as a failed payment.
				boolean paySucceeded = intent.getBooleanExtra("WXPayResult", false);
				dismissProgress();
				if (paySucceeded) {
					clearSelectedCourses();
					scheduleSubmitOrder();
				} else {
					dismissProgress();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error),
							Toast.LENGTH_LONG).show();
				}
				// Removed after one result so the next WeChat payment registers a fresh receiver.
				if (payResultReceiver != null) {
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(payResultReceiver);
				}
			}
		}
	}

	/** - 获取银联支付回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 银联返回值处理
		try {
			// The CMB page's success maps onto the same path as other successful payments.
			if (requestCode == 665 && resultCode == 666) {// 招行支付成功返回666
				onSuccess();
			} else {
				if (data != null) {
					// Missing extras throw here, and the outer catch only prints the exception.
					String payResult = data.getExtras().getString("pay_result");
					// success为成功，fail为失败，cancel为取消
					if (payResult != null) {
						dismissProgress();
						if (payResult.equalsIgnoreCase("success")) {
							// On UnionPay success a verifying dialog replaces the old one, and
							// cancelPayment is called on the stored payer; a null payer throws
							// into the outer catch.
							showProgress(getResources().getString(R.string.buy_verify_union));
							unionPayTask.cancelPayment();
						} else if (payResult.equalsIgnoreCase("fail")) {
							onFailure2();
						} else if (payResult.equalsIgnoreCase("cancel")) {
							onFailure2();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure() {
		dismissProgress();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error), Toast.LENGTH_LONG)
		.show();
	}

	/**
	 * - 构建优惠券json
	 * 
	 * @param voucherList
	 * @return
	 */
	private String buildVoucherJson(List<DownloadTask> voucherList) {
		// Returns null for a null or empty list, or when building the JSON throws.
		String json = null;
		try {
			if (voucherList != null && voucherList.size() > 0) {
				JSONObject root = new JSONObject();
				JSONArray array = new JSONArray();
				for (DownloadTask voucher : voucherList) {
					JSONObject item = new JSONObject();
					item.put("voucherID", voucher.getVoucherId());
					item.put("isUse", voucher.getIsUse());
					array.put(item);
				}
				json = root.put("voucherList", array).toString();
				Log.i("request", "优惠券json串=" + json);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/** - 隐藏进度条 */
	private void dismissProgress() {
		// activity comes from the base class; clearing the reference makes a repeated dismiss do
		// nothing.
		if (activity != null) {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}

	/** - 显示进度条 */
	private void showProgress(String text) {
		if (activity != null) {
			// Any dialog still open is cancelled first, so at most one is shown.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			progressDialog = ProgressDialogFactory.create(this, text);
			progressDialog.show();
		}
	}

	/** - 判断在商城页面点击手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always counts as handled, even when it finishes the activity; other keys go to the
		// base class.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same one-step rule as the title-bar back button in bindBackButton.
			if (webView != null && webView.canGoBack()) {
				if (webBackCount == 1) {
					webView.goBack();
					webBackCount--;
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** - 同步购物车已选课程 */
	private void syncSelectedCourses() {
		// Joins the ids with commas and strips the trailing one, so ["12","34"] becomes "12,34"
		// and an empty list gives "".
		StringBuilder courseBuilder = new StringBuilder();
		Iterator<String> iterator = ModelApplication.sNameList.iterator();
		while (iterator.hasNext()) {
			String courseId = iterator.next();
			courseBuilder.append(courseId);
			courseBuilder.append(",");
		}
		String courseIds = courseBuilder.toString();
		if (courseIds.endsWith(",")) {
			courseIds = courseIds.substring(0, courseIds.length() - 1);
		}
		String url = ShoppingApi.syncSelectCourse(UserSession.getUid(), courseIds, activity);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (!TextUtils.isEmpty(response)) {
						Log.v("shop", response);
						// A non-empty response replaces the whole list with the parsed course ids;
						// a parse failure is printed and may leave the list cleared or partly
						// filled.
						List<CourseEntry> list = ShoppingJsonParser.parseSelectedCourses(response);
						ModelApplication.sNameList.clear();
						for (int i = 0; i < list.size(); i++) {
							ModelApplication.sNameList.add(list.get(i).getCourseId());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; sNameList keeps its current contents.
				Log.e("shop", error.toString());
			}
		});
		// Runs on the application's shared Volley queue, so the response may arrive after initData
		// has returned.
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
