/*
 * Opens a web-based mock exam inside a WebView for the signed-in user and lets the page close the
 * screen. onCreate builds a signed login URL from the session, the app preferences and the app
 * version, then configures the WebView and loads that URL. The page's script calls exam.close(),
 * which posts a message to closeHandler so the Activity finishes on the main thread. The back key
 * asks for confirmation before leaving once the page has history.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 机考网页界面 Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExamWebActivity extends Activity {

	private WebView webView;

	private Context context;
	/**
	 * Default address only; buildUrl overwrites it in onCreate before anything is loaded.
	 */
	private String examUrl = "http://member.school.example/mobilewap/wap/moniexam/login/loginExam.shtm?userID=10000000&flag=&eduSubjectID=149&pkey=PKEY_PLACEHOLDER";
	/**
	 * Message code shared by the JavaScript bridge and closeHandler; both must use the same value.
	 */
	private final int closeMessageWhat = 1;

	/**
	 * 关闭页面的hander
	 */
	@SuppressLint("HandlerLeak")
	private Handler closeHandler = new Handler() {
		// Created with the no-argument constructor during Activity construction, so it runs on the
		// main thread, where finish() belongs.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case closeMessageWhat:
				ExamWebActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 关闭页面的接口类
	 */
	class JavaScriptInterface {
		/**
		 * 关闭页面
		 */
		@JavascriptInterface
		public void close() {
			// Bridge methods run on a WebView background thread, so the close is handed to the
			// main-thread handler instead of calling finish() here.
			closeHandler.sendEmptyMessage(closeMessageWhat);
		}
	}

	class UrlLoadingWebClient extends WebViewClient {

		/*
		 * 所有跳转都在当前WebView中加载
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every link inside this WebView
			// instead of an external browser.
			view.loadUrl(url);

			return true;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_web);
		context = this;
		buildUrl();
		// 初始化webview
		initWebView();
		// 设置WebClient
		setupWebClients();
		// 设置其他额外的东西
		setupExtras();
		// 加载页面
		webView.loadUrl(examUrl.replace(" ", "%20"));
	}

	/**
	 * 计算URL中的参数
	 */
	@SuppressLint("SimpleDateFormat")
	private void buildUrl() {
		CwareInfo cware = (CwareInfo) getIntent().getSerializableExtra("cware");
		String eduSubjectID = UserSession.getSubjectId();
		// hh is the 12-hour clock with no AM/PM marker; this same string goes into both the hash
		// and the time parameter.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String dateString = sdf.format(new Date());
		String pkey = AppPreferences.getInstance().getPrivateKey();
		String version = AppInfo.getPackageInfo(this).versionName;
		String uid = UserSession.getUid();
		String platform = "1";
		// 计算Pkey
		StringBuilder keySb = new StringBuilder();
		// Fields are joined with no separators, so uid "7", subject "149", platform "1" and
		// version "2.1" begin the input as "714912.1", followed by the time and the private key.
		keySb.append(uid).append(eduSubjectID).append(platform).append(version).append(dateString)
				.append(pkey);
		String pkeyString = Md5Util.md5Utf8(keySb.toString());
		StringBuilder sb = new StringBuilder();
		sb.append("http://member.school.example/mobilewap/wap/moniexam")
				.append("/login/loginExam.shtm?").append("userID").append("=")
				.append(uid).append("&").append("time")
				.append("=").append(dateString).append("&")
				.append("eduSubjectID").append("=").append(eduSubjectID)
				.append("&").append("version").append("=").append(version)
				.append("&").append("platformSource").append("=")
				.append(platform).append("&").append("pkey").append("=")
				.append(pkeyString).append("&").append("random").append("=")
				.append(String.valueOf(new Random().nextLong()));
		examUrl = sb.toString();
		LogUtil.info("request", examUrl);
	}

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		// 初始化
		webView = (WebView) findViewById(R.id.exam_web_webview);
		// 设置编码
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 允许脚本执行
		webView.getSettings().setJavaScriptEnabled(true);
		// 注入js
		JavaScriptInterface jsi = new JavaScriptInterface();
		// Exposed to page scripts as window.exam, so the page calls exam.close().
		webView.addJavascriptInterface(jsi, "exam");
	}

	/**
	 * 设置WebClient，监听URL变化和页面加载进度变化等信息
	 */
	private void setupWebClients() {
		// 加载的webviewclient
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);
				JavaScriptInterface jsi = new JavaScriptInterface();
				// Registers the bridge again under the same name on each redirect.
				webView.addJavascriptInterface(jsi, "exam");
				return true;
			}

		});

		// 捕获上报加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only forwards to the default; loading progress is not shown.
				super.onProgressChanged(view, newProgress);
			}
		});
		// A later setWebViewClient call replaces the earlier one, so UrlLoadingWebClient is the
		// client in effect.
		webView.setWebViewClient(new UrlLoadingWebClient());
	}

	private void setupExtras() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 网页可后退时按下back键，提示确认退出机考系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history, the default back handling runs, which closes the Activity without
		// asking.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				new AlertDialog.Builder(this).setMessage("确认退出机考系统？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming closes the whole exam screen rather than going back one page.
						finish();
					}
				}).setNegativeButton("取消", null).show();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
