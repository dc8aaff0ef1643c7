/*
 * Configures an X5 web view with JavaScript, DOM and database storage, a wide viewport and no
 * caching, and installs default clients. The chrome client routes JS prompts whose URL starts with
 * local_js_bridge:: to WebTask entries looked up in jsMethods. It swaps full-screen video into the
 * slot of the view with id web_filechooser and back, and can open a small child window for
 * window.open requests. It starts a file chooser whose result the hosting Activity must pass back
 * through onFileChosen.
 */
package com.obdera.web.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.frame.util.DeviceInfo;
import com.obdera.res.Res;
import com.obdera.web.bridge.WebTask;
import com.obdera.web.bridge.WebClientExtension;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * X5的webView
 */
public class X5WebView extends WebView {

	/**
	 * Loads every link inside this view and answers HTTP auth requests with stored credentials.
	 */
	private WebViewClient defaultWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
			httpAuthHandler.useHttpAuthUsernamePassword();
		}

	};

	private WebChromeClient defaultChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
			Log.i("x5web", "setX5webview = null");
			return super.onJsAlert(null, "", "", jsResult);

		}

		@Override
		public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
			return super.onJsConfirm(webView, url, message, jsResult);

		}

		@Override
		public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
			boolean result;

			// A prompt from the bridge prefix is a native call: message names the method and
			// defaultValue the block.
			if (isJsBridgeUrl(url)) {
				result = callBridgeMethod(message, defaultValue); // 调用本地方法
			} else {
				result = super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
			}

			return result;
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			Log.i("x5web", "webpage title is " + title);
		}

		// State kept from onShowCustomView for onHideCustomView; only one custom view is tracked
		// at a time.
		View customView;
		IX5WebChromeClient.CustomViewCallback customViewCallback;
		View originalView;

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			// The Activity must contain a FrameLayout with id web_filechooser; it is removed and
			// the video view takes its place in the same parent.
			FrameLayout normalView = (FrameLayout) ((Activity) X5WebView.this.getContext()).findViewById(Res.Id.web_filechooser);
			ViewGroup viewGroup = (ViewGroup) normalView.getParent();
			viewGroup.removeView(normalView);
			viewGroup.addView(view);
			TbsVideo.canUseTbsPlayer(context);
			customView = view;
			originalView = normalView;
			this.customViewCallback = customViewCallback;
		}

		@Override
		public void onHideCustomView() {
			// The callback is notified once, then cleared.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			if (customView != null) {
				ViewGroup viewGroup = (ViewGroup) customView.getParent();
				viewGroup.removeView(customView);
				// Puts the saved original view back into the parent that held the custom view.
				viewGroup.addView(originalView);
			}
		}

		@Override
		public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
			// When the switch is off, no window is created, but true is still returned.
			if (smallWebViewEnabled) {
				// The new view is handed over through the message's transport, and sendToTarget
				// completes the window creation.
				WebViewTransport transport = (WebViewTransport) message.obj;
				WebView small = new WebView(getContext()) {
					protected void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						Paint paint = new Paint();
						paint.setColor(Color.GREEN);
						paint.setTextSize(15);
						canvas.drawText("新建窗口", 10, 10, paint);
					}
				};
				small.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				// Fixed 400 by 600 pixels, centered, added as a child of this web view.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 600);
				layoutParams.gravity = Gravity.CENTER;
				addView(small, layoutParams);
				transport.setWebView(small);
				message.sendToTarget();
			}
			return true;
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			// Kept for onFileChosen; opening a second chooser before a result replaces the pending
			// callback.
			fileCallback = valueCallback;
			((Activity) X5WebView.this.getContext()).startActivityForResult(Intent.createChooser(intent, "choose files"), 0);
		}

	};

	/** The page's file input waiting for the chooser's result (request code 0). */
	private ValueCallback<Uri> fileCallback;

	/** Hands the chooser's result (request code 0) to the page; a cancelled choice hands it none. */
	public void onFileChosen(int resultCode, Intent data) {
		// Does nothing when no chooser is pending, and clears the callback so each request is
		// answered once.
		if (fileCallback != null) {
			// Example: RESULT_OK with an intent whose getData is a content Uri passes that Uri;
			// RESULT_CANCELED passes null.
			fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
			fileCallback = null;
		}
	}

	/**
	 * Keys use the block<block>-method<method> format; values are cast to WebTask when called.
	 */
	private Map<String, Object> jsMethods;

	/**
	 * Static, so one switch controls child windows for every instance.
	 */
	private static boolean smallWebViewEnabled = false;

	public X5WebView(Context context) {
		super(context);
		this.context = context;
		// Only this constructor installs the client extension; the AttributeSet constructor does
		// not.
		WebClientExtension client = new WebClientExtension(this);
		setWebViewClientExtension(client);
		setWebViewClient(defaultWebViewClient);
		setWebChromeClient(defaultChromeClient);
		initSettings();
		getView().setClickable(true);
		// The listener returns false, so touches still reach the web view's own handling.
		getView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	TextView title;

	public void setTitle(TextView title) {
		this.title = title;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		setWebViewClient(defaultWebViewClient);
		setWebChromeClient(defaultChromeClient);
		initSettings();
		getView().setClickable(true);
		getView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings() {
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		// The default user agent gains ;cdelapp_ plus the app version.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + ";cdelapp_" + DeviceInfo.getAppVersion(context));
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE sends every load to the network, even with app cache and storage enabled.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

	}

	@Override
	protected boolean drawChild(Canvas canvas, View view, long l) {
		boolean result = super.drawChild(canvas, view, l);
		canvas.save();
		return result;

	}

	/**
	 * Field initializers run before the constructor body, and both constructors set this before
	 * initSettings reads it for the user agent.
	 */
	private Context context;

	public static void setSmallWebViewEnabled(boolean enabled) {
		smallWebViewEnabled = enabled;
	}

	private boolean callBridgeMethod(String method, String block) {
		// 键的格式为 "block<block>-method<method>"
		String blockMethod = "block" + block + "-method" + method;
		boolean result = false;

		// A null map or an absent key returns false, and onJsPrompt then returns false too.
		if (jsMethods != null && jsMethods.containsKey(blockMethod)) {
			WebTask webTask = (WebTask) jsMethods.get(blockMethod);
			webTask.execute(); // 执行js任务
			result = true;
		}

		return result;
	}

	private boolean isJsBridgeUrl(String url) {
		boolean result = false;

		// A null url is never treated as a bridge call.
		if (url != null && url.startsWith("local_js_bridge::")) {
			result = true;
		}

		return result;
	}

}
