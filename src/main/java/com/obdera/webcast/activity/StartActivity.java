/*
 * A launch screen built around a WebView. onCreate checks the network, stores a device-info JSON
 * string in Global, configures the WebView and loads a login URL signed with an MD5-derived key.
 * It also exposes JavaScript bridges and sets up the global ImageLoader. The loaded page calls
 * back into setUserInfo, which checks a second key and opens Welcome for result; onActivityResult
 * turns the returned codes into toasts. onPause and onResume add up time on screen into Global and
 * SharedPreferences and report page lifecycle to the analytics agent.
 */
package com.obdera.webcast.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obdera.frame.analysis.AppService;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.webcast.R;
import com.obdera.webcast.adapter.WebViewClientEx;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.frame.crypto.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends Activity {

	/**
	 * Mixed into both the outgoing URL key and the check in setUserInfo, so it must match the
	 * value the server uses.
	 */
	private String		urlKey		= "URL_KEY_PLACEHOLDER";									// 服务器换算时使用的键值
	private String		userName;
	private String		domain;
	private String		sId;
	private String		deviceId;
	private int			titleColor;

	private static final String		TAG			= "StartActivity";
	private WebView		webView		= null;
	/**
	 * startTime is set in onCreate and onResume and stopTime in onPause; their difference is added
	 * to Global.useTotalTime in seconds.
	 */
	private long		startTime;
	private long		stopTime;
	private String		time;

	/**
	 * Time of the last "1" request from the page, used for the two-press exit window of 2000 ms.
	 */
	private long		exitTime	= 0;
	/**
	 * Static, so AppService is started once per process even if this activity is created again.
	 */
	private static boolean isSubmitStatic= false;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = new Date().getTime();
		if(!isSubmitStatic){
			this.startService(new Intent(this, AppService.class));
			isSubmitStatic = true;
		}

		setContentView(R.layout.activity_start);
		webView = (WebView) findViewById(R.id.living_web);
		// 配置导航条
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundColor(ThemeColor.themeColor);
		((TextView) findViewById(R.id.bar_title)).setText("我的直播");
		((TextView) findViewById(R.id.bar_left))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StartActivity.this.finish();
					}
				});
		// When offline nothing else in onCreate runs: no WebView setup, URL load or ImageLoader
		// init.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showDialog("当前网络不可用，请检查网络设置");
		} else {
			String clientVer = android.os.Build.VERSION.RELEASE;
			String platform = android.os.Build.MODEL;
			String deviceID = "";
			String packageName = "";
			String client_version = "";
			PackageManager packMgr = getPackageManager();

			// Only NameNotFoundException is caught; if it is thrown, the fields not yet read stay
			// empty strings in the JSON.
			try {
				client_version = packMgr.getPackageInfo(getPackageName(), 0).versionCode
						+ "";
				packageName = (String) packMgr.getApplicationLabel(packMgr
						.getApplicationInfo(this.getPackageName(), 0));
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceID = tm.getDeviceId();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Hand-built JSON in which client_type is the number 1 and every other value is a
			// quoted string.
			Global.androidJsonStr = "{\"platform\":\"" + platform
					+ "\",\"appName\":\"" + packageName
					+ "\",\"OS\":\"android\",\"OS_version\":\"" + clientVer
					+ "\",\"client_type\":" + 1
					+ ",\"client_version\":\"" + client_version
					+ "\",\"deviceID\":\"" + deviceID + "\"}";

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()，默认为false
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 设置默认缩放方式尺寸是近距离
			webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
			webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
			webSettings.setSupportMultipleWindows(true);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());

			Intent intent = getIntent();
			userName = intent.getStringExtra("uname");
			sId = intent.getStringExtra("sid");
			deviceId = intent.getStringExtra("deviceId");
			domain = intent.getStringExtra("domain");

			if (StringUtil.isEmpty(domain)) {
				domain = "examplesite";
			}
			// Replaces the plain WebViewClient set just above, so WebViewClientEx is the one in
			// effect.
			webView.setWebViewClient(new WebViewClientEx());
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Exposes this activity to the page as "StartActivity", giving it the
			// @JavascriptInterface methods setUserInfo, getAppVer and startCall.
			webView.addJavascriptInterface(StartActivity.this,
					"StartActivity");

			long t = new Date().getTime();
			// t is the current time in milliseconds, so each load gets a new key over userName,
			// sId, domain, urlKey and t joined in that order.
			String key = Md5Util.md5Partial(userName + sId + domain + urlKey + t, 16);

			String url = "http://m.webcast.example/api/loginDispose.shtm?gotoURL="
					+ UrlDefine.gotoURL + "&userName=" + userName + "&t=" + t
					+ "&domain=" + domain + "&sid=" + sId + "&key=" + key;
			LogUtil.debug("web", url);
			webView.loadUrl(url);
			// Bridge "demo": the page calls clickOnAndroid, which asks the WebView to run the
			// page's own wave() function.
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid() {
					new Handler().post(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:wave()");
						}
					});
				}
			}, "demo");
			webView.addJavascriptInterface(new JsToJava(this), "getExitValue");

			// Three loader threads, newest requests first (LIFO), a 50 MB disk cache capped at 100
			// files named by MD5, and a 5 s connect and 30 s read timeout.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPoolSize(3)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(
							new UsingFreqLimitedMemoryCache(
									2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.memoryCache(new WeakMemoryCache())
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCacheFileCount(100)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(getApplicationContext(),
							5 * 1000, 30 * 1000)).build();
			ImageLoader.getInstance().init(config);
		}

	}

	/**
	 * Bridge "getExitValue": the page sends "0" to go back in WebView history or "1" to ask to
	 * exit.
	 */
	private class JsToJava {
		Context	c;

		public JsToJava(Context c) {
			this.c = c;

		}

		@JavascriptInterface
		public void jsMethod(String s) {

			// goBack is posted to the WebView's thread because JavaScript bridge calls arrive off
			// the UI thread.
			if (s.equals("0")) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.goBack();
					}
				});
			} else if (s.equals("1")) {

				// Calls at 0 ms and 1500 ms exit the process. Calls at 0 ms and 2500 ms only show
				// the toast again and restart the window.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(),
							"再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}

			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shown when there is no network; the positive button opens system wireless settings.
	 */
	private void showDialog(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mess);
		builder.setTitle("提示");
		builder.setPositiveButton("设置网络",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent;
						// Above API 10 the settings action is used; older systems get an explicit
						// component for the settings screen.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS); // 3.0以上打开设置界面
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent); // 打开系统设置界面
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The values go into Global before the key is checked, and initService runs whether or not it
	 * matches. The key joins course_code, ref_user_id, timestamp, usr_code, urlKey and sid in that
	 * order. Only on a match does Welcome open, with request code 1.
	 */
	@JavascriptInterface
	public void setUserInfo(String course_code, String usr_code,
							String ref_user_id, String ref_user_nickname, String timestamp,
							String md5result, String sid) {
		initService();
		Global.userName = usr_code;
		Global.userNick = ref_user_nickname;
		// An empty or null nickname falls back to the user code.
		if (Global.userNick == null || Global.userNick.equals("")) {
			Global.userNick = Global.userName;
		}
		Global.userId = ref_user_id;
		Global.course_code = course_code;
		time = timestamp;
		Global.sid = sid;
		String key = course_code + ref_user_id + timestamp + usr_code + urlKey
				+ sid;
		String Md5key = Md5Util.md5Partial(key, 16);
		if (Md5key.equals(md5result)) {
			LogUtil.debug("request", "Welcome");
			Intent intent = new Intent(this, Welcome.class);
			intent.putExtra("loginTime", timestamp);
			startActivityForResult(intent, 1);
		}
	}

	@JavascriptInterface
	public int getAppVer() {
		return 2;
	}

	private void initService() {
		// The implicit service action is limited to this app's own package.
		Intent intent = new Intent();
		intent.setAction("com.app.websocketServer");
		intent.setPackage(getPackageName());
		startService(intent);
	}

	@JavascriptInterface
	public void startCall(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNum));
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from setUserInfo; any other result code is shown to no one.
		switch (requestCode) {
			case 1:
				if (resultCode == Global.RECODE_KICK_USER) {
					Toast.makeText(this, "你被请出了该教室!!!", Toast.LENGTH_SHORT)
							.show();
				} else if (resultCode == Global.RECODE_REOMVE_USER) {
					Toast.makeText(this, "你的帐户在其他地方登录!!!",
							Toast.LENGTH_SHORT).show();
				} else if (resultCode == Global.REQUEST_FAIL) {
					Toast.makeText(this, "请求异常!!!", Toast.LENGTH_SHORT).show();
				} else if (resultCode == Global.SOCKET_CONNECT_OUTTIMES) {
					Toast.makeText(this, "长连接连接异常!!!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("初始界面的onDestroy方法");
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTime = new Date().getTime();
		Global.useTotalTime = Global.useTotalTime
				+ (stopTime - startTime) / 1000;
		SharedPreferences prefs = getSharedPreferences(
				Global.sharePreferenceName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("totalTime", String.valueOf(Global.useTotalTime));
		System.out.println("初始界面的onPause方法____总时间：" + Global.useTotalTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		editor.putString("runSP", DeviceInfo.getDeviceId(this) + "#"
				+ format.format(stopTime));
		editor.commit();
		com.analytics.agent.StatisticsAgent.onPageEnd(TAG);
		com.analytics.agent.StatisticsAgent.onPause(this);
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("初始界面的onResume方法");
		startTime = new Date().getTime();
		com.analytics.agent.StatisticsAgent.onPageStart(TAG);
		com.analytics.agent.StatisticsAgent.onResume(this);
		webView.onResume();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
