/*
 * Drives a splash screen that ends in onSplashFinished after a delay, possibly showing a server ad
 * and waiting on an update check first. initData records the launch, requests ad data when
 * connected, and starts the update checker with the shared handler. The ad parser, and possibly
 * the checker, post codes to that handler, and most codes reschedule timeoutRunnable through
 * scheduleGoMain. The forced-upgrade code cancels the timer, and splashTimedOut lets late ad
 * responses be ignored.
 */
package com.obdera.frame.activity;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.update.Updater;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.AdView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSplashActivity extends BaseActivity {
	private Updater upgradeChecker;
	private String adUrl = "";
	private String adStayTime = "";
	private AdView adView;
	/**
	 * 广告页展示的时间（毫秒）
	 */
	public static int splashDelay = 3000;
	/**
	 * 平台号
	 */
	private String platformSource = "";
	/**
	 * Public, and set only by timeoutRunnable. Once it is true, an ad response that arrives later
	 * is logged and dropped.
	 */
	public boolean splashTimedOut = false;
	private boolean forcedUpgrade = false;

	/**
	 * 子类实现此Hook以处理跳转
	 */
	protected abstract void onSplashFinished();

	@Override
	protected void releaseResources() {
		super.releaseResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 延迟结束后执行，标记splashTimedOut为true并进入后续流程，注意不要以splashTimedOut访问UI组件
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Set before the ad is dismissed and onSplashFinished runs, so a late ad response is
			// ignored.
			splashTimedOut = true;
			// 关闭广告页
			if (adView != null) {
				adView.dismiss();
			}

			onSplashFinished();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 处理UI消息
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Code 0 means no usable ad, so the normal delay applies.
					scheduleGoMain();
					LogUtil.info(logTag, "广告页加载失败");
					break;
				case 1:
					// 广告页
					try {
						// stayTime is in seconds, so "5" gives 5000 ms, and a value that is not a
						// number falls back to 3000. splashDelay is static, so the value also
						// applies to later splash screens in this process.
						splashDelay = Integer.parseInt(adStayTime) * 1000;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						splashDelay = 3000;
					}
					adView = new AdView(activity, adUrl);
					adView.show();
					scheduleGoMain();
					LogUtil.info(logTag, "广告页加载成功");
					break;
				case 7:
					LogUtil.info(logTag, "强制升级，不走后面流程");
					forcedUpgrade = true;
					// With the timer removed and forcedUpgrade set, onSplashFinished is not
					// reached from here, and later ad responses are ignored.
					handler.removeCallbacks(timeoutRunnable);
					break;
				case 8:
					LogUtil.info(logTag, "非强制升级，继续后面流程");
					scheduleGoMain();
					break;
				default:
					scheduleGoMain();
					break;
				}
			}
		};
	}

	/**
	 * 延迟跳转到主页
	 */
	protected void scheduleGoMain() {
		try {
			if (handler != null) {
				// Removing first keeps only one pending timeout, so each call restarts the full
				// delay instead of queuing a second finish.
				handler.removeCallbacks(timeoutRunnable);
				handler.postDelayed(timeoutRunnable, splashDelay);
			} else {
				initHandler();
				handler.postDelayed(timeoutRunnable, splashDelay);
			}
		} catch (Exception e) {
			onSplashFinished();
		}
	}

	@Override
	protected void initData() {
		// The handler must exist before the Updater, which is given it here, and before any ad
		// response arrives.
		initHandler();
		// 设置平台ID
		setPlatformSource("1");
		((BaseApplication) activity.getApplication()).initNetwork();

		// 记录登陆信息
		recordLaunch();

		// 请求广告页
		if (NetworkUtil.isNetworkConnected(activity)) {
			requestAdPage();
		}

		// 检测更新
		upgradeChecker = new Updater(activity, handler, "SPLASH");
		if (NetworkUtil.isNetworkAvailable(activity)) {
			// The timer is started here only when offline. Otherwise scheduling depends on a
			// message reaching the handler, such as code 8 or an ad result.
			upgradeChecker.checkUpdate();
		} else {
			scheduleGoMain();
		}
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * 记录登陆系统
	 */
	private void recordLaunch() {
		String deviceId = DeviceInfo.getDeviceId(activity);
		String time = DateUtil.formatDateTime(new Date());
		AppPreferences.addRunRecord(deviceId + "#" + time);

	}

	/**
	 * 请求广告页
	 * */
	protected void requestAdPage() {
		String url = "http://ads.app.example/analysisApi/getAdvertisePage.shtm";
		String appKey = DeviceInfo.getAppKey(activity);
		String version = DeviceInfo.getVersionName(activity);
		String time = DateUtil.formatDateTime(new Date());
		if (StringUtil.isEmpty(platformSource)) {
			LogUtil.error(logTag,
					"platformSource为空，广告页无法获取，请在SplashActivity中重写setPlatformSource()方法，传入平台ID");
		}
		// pkey is the UTF-8 MD5 of appKey, platformSource, version, time and a fixed suffix,
		// concatenated in that order. The same time value is also sent as a parameter.
		String pkey = Md5Util.md5Utf8(appKey + platformSource + version + time
				+ "YOUR_PKEY_SECRET");
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("platformSource", platformSource);
		params.put("version", version);
		params.put("time", time);
		params.put("appkey", appKey);

		String fullUrl = StringUtil.buildUrl(url, params);

		StringRequest req = new StringRequest(fullUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!splashTimedOut && !forcedUpgrade) {
							LogUtil.info(logTag, "请求广告页成功，取消延迟启动，等待加载广告页...");
							// Cancels the pending timeout while the ad is parsed. parseAdResponse
							// then posts 0 or 1, and both paths reschedule the timeout.
							if (timeoutRunnable != null && handler != null) {
								handler.removeCallbacks(timeoutRunnable);
							}
							parseAdResponse(response);
						} else {
							LogUtil.info(logTag, "请求广告页成功，但时间过长，不加载");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request error nothing is posted, so the splash relies on a timer
						// already scheduled or on the update check.
						LogUtil.info(logTag, "请求广告页失败");
					}
				});

		BaseApplication.getInstance().addRequest(req);
	}

	/**
	 * 解析广告页
	 * */
	private void parseAdResponse(String response) {

		try {

			JSONObject jsonObj = new JSONObject(response);
			String code = jsonObj.getString("code");
			if (code.equals("1")) {
				if (jsonObj.has("advertisePageInfo")) {
					String element = jsonObj.optString("advertisePageInfo");
					// An absent, empty or literal "null" value is treated as no ad.
					if (!StringUtil.isEmpty(element) && !"null".equals(element)) {
						JSONObject object = jsonObj
								.getJSONObject("advertisePageInfo");
						if (object.has("url")) {
							adUrl = object.optString("url");
						}
						if (object.has("stayTime")) {
							adStayTime = object.optString("stayTime");
						}
						// Both url and stayTime are needed for code 1. Any other outcome,
						// including a JSON error, posts 0.
						if (!StringUtil.isEmpty(adUrl) && !StringUtil.isEmpty(adStayTime)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}

				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 平台ID
	 */
	protected void setPlatformSource(String platformSource) {
		this.platformSource = platformSource;
	}

}
