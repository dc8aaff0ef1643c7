/*
 * Shows lecture-note HTML inside a WebView and lets the page script and the video player stay in
 * step. At construction the view loads a local blank.html page, and PageViewClient sets pageLoaded
 * when that page finishes. showPaper polls through a main-looper handler until both the html field
 * is filled and the page is loaded. It then applies text size and background colour and hands the
 * encoded HTML to the page's setContent function. From then on syncPaper moves the page to a div.
 * The page calls back through the "js" bridge, whose syncPlayer forwards a time string to the
 * PlayerSyncListener.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.classroom.ClassroomStrings.StringIds;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.UrlCodec;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

public class BasePaper extends WebView {
	protected Context context;
	protected String html;// 当前文档的html
	/**
	 * Set true by loadHtml, cleared by reset; syncPaper does nothing while it is false.
	 */
	protected boolean ready = false; // 是否已经准备好
	protected boolean loading = false; // 当前是否已经在加载
	/**
	 * Becomes true only when blank.html finishes loading; showPaper and showLoading wait on it.
	 */
	private boolean pageLoaded = false;
	protected String divId = "";
	protected TimePointManager timeList;
	protected PlayerSyncListener listener;// 监听js,视频同步更新
	/**
	 * Runs on the main looper so delayed retries and bridge callbacks reach the WebView on the UI
	 * thread; what 1 runs loadHtml, what 2 runs showPaper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadHtml();
				break;
			case 2:
				showPaper();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean isReady() {
		return ready;
	}

	protected void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getDivID() {
		return divId;
	}

	public void setDivID(String divID) {
		this.divId = divID;
	}

	public TimePointManager getTimelist() {
		return timeList;
	}

	public boolean hasTimeList() {
		// False both when no manager is set and when it holds no time points.
		return (timeList != null && !timeList.isEmpty()) ? true : false;
	}

	public void setTimelist(TimePointManager timelist) {
		this.timeList = timelist;
	}

	public void setBasePaperListener(PlayerSyncListener basePaperListener) {
		this.listener = basePaperListener;
	}

	public BasePaper(Context context) {
		super(context);
		this.context = context;
		timeList = TimePointManager.getInstance(context);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		final boolean supZoom = true;
		webSettings.setSupportZoom(supZoom);
		setWebChromeClient(new ChromeClient());
		setWebViewClient(new PageViewClient());
		// Page scripts reach the inner JavaScriptInterface under the global name "js".
		addJavascriptInterface(new JavaScriptInterface(), "js");
		// The finish event of this page is what sets pageLoaded, so content injection waits for
		// it.
		loadUrl("file:///android_asset/blank.html");
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * 显示文档内容
	 */
	public void showPaper() {
		if (StringUtil.isNotEmpty(html)) {
			// Both conditions must hold before the HTML is pushed into the page.
			if (pageLoaded) {
				LogUtil.info("BasePaper", "拿到讲义数据即将显示");
				loadHtml();
			} else {
				// The HTML is ready but the page is not, so showPaper is retried after 1 s.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		} else {
			// With no HTML yet, showPaper polls again every 500 ms until some is set.
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	private void loadHtml() {
		ready = true;
		webSetting();
		String bColor = PlayerConfig.getBackgroundColor();
		setIBackgroundColor(bColor);
		// The HTML is URL-encoded so quotes and line breaks cannot end the JavaScript string
		// literal early; the bridge's unescape decodes with the same UrlCodec.
		loadUrl("javascript:setContent('" + UrlCodec.encode(html) + "')");
	}

	public void syncPaper(String divID) {
		// A null or empty div, or a paper that is not ready, is ignored and divId keeps its old
		// value.
		if (this.isReady() && StringUtil.isNotEmpty(divID)) {
			this.divId = divID;
			loadUrl("javascript:setDIV('" + this.divId + "')");
		}
	}

	public void showLoading() {
		if (pageLoaded) {
			loadUrl("javascript:showLoading()");
		}
	}

	public void setTextColor(String color) {
		loadUrl("javascript:setTextColor('" + color + "')");
	}

	public void setIBackgroundColor(String color) {
		loadUrl("javascript:setBackgroundColor('" + color + "')");
	}

	public void setStyleDay() {
		loadUrl("javascript:setStyleDay()");
	}

	public void setStyleNight() {
		loadUrl("javascript:setStyleNight()");
	}

	/**
	 * 讲义显示字号大小
	 */
	private void webSetting() {
		WebSettings webSettings = getSettings();
		int textSize = PlayerConfig.getPaperTextSize();
		TextSize webTextSize = WebSettings.TextSize.NORMAL;
		switch (textSize) {
		case 40:
			webTextSize = TextSize.SMALLEST;
			break;
		case 70:
			webTextSize = TextSize.SMALLER;
			break;
		case 100:
			webTextSize = TextSize.NORMAL;
			break;
		case 130:
			webTextSize = TextSize.LARGER;
			break;
		case 160:
			webTextSize = TextSize.LARGEST;
			break;
		default:
			break;
		}
		webSettings.setTextSize(webTextSize);
	}

	/**
	 * Inverse of setFontSize's table; an unmatched size returns the default 100.
	 */
	public int getFontSize() {
		int textSize = 100;
		TextSize size = this.getSettings().getTextSize();
		if (size == WebSettings.TextSize.SMALLEST) {
			textSize = 40;
		} else if (size == WebSettings.TextSize.SMALLER) {
			textSize = 70;
		} else if (size == WebSettings.TextSize.NORMAL) {
			textSize = 100;
		} else if (size == WebSettings.TextSize.LARGER) {
			textSize = 130;
		} else if (size == WebSettings.TextSize.LARGEST) {
			textSize = 160;
		}
		return textSize;
	}

	public void setFontSize(int textSize) {
		WebSettings webSettings = getSettings();
		// Unlisted values fall to NORMAL, so setFontSize(90) makes getFontSize return 100.
		switch (textSize) {
		case 40:
			webSettings.setTextSize(TextSize.SMALLEST);
			break;
		case 70:
			webSettings.setTextSize(TextSize.SMALLER);
			break;
		case 100:
			webSettings.setTextSize(TextSize.NORMAL);
			break;
		case 130:
			webSettings.setTextSize(TextSize.LARGER);
			break;
		case 160:
			webSettings.setTextSize(TextSize.LARGEST);
			break;
		default:
			webSettings.setTextSize(TextSize.NORMAL);
			break;
		}
	}

	/**
	 * After reset, html is empty, so a following showPaper polls until new content arrives.
	 */
	protected void reset() {
		ready = false;
		loading = false;
		this.html = "";
	}

	/**
	 * 释放资源
	 */
	public void release() {
		BaseApplication.getInstance().cancelRequests("BasePaper");// 停止之前的请求
		timeList = null;
		// Pending retries are dropped before the handler is nulled; showPaper must not run after
		// release, as it posts to this handler.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		this.context = null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 支持alert
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirming at once and returning true closes each alert with no dialog shown.
			result.confirm();
			return true;
		}
	}

	/**
	 * 跟js交互使用类
	 */
	class JavaScriptInterface {
		@JavascriptInterface
		public void clickOnAndroid() {
			// Bridge methods run off the UI thread, so the loadUrl call is posted to the
			// main-looper handler.
			handler.post(new Runnable() {
				public void run() {
					loadUrl("javascript:setContent()");
				}
			});
		}

		@JavascriptInterface
		public String unescape(String str) {
			try {
				return UrlCodec.decode(str);
			} catch (Exception e) {
				e.printStackTrace();
				// On a decode failure the page gets a localized error text instead of an
				// exception.
				String errStr = context.getString(StringIds.player_error_paper);
				LogUtil.error("BasePaper", errStr);
				return errStr;
			}
		}

		@JavascriptInterface
		public void syncPlayer(String time) {
			// The time string is passed on unchanged; with no listener the call is dropped.
			if (listener != null)
				listener.onSyncPlayer(time);
		}

	}

	class PageViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only the blank page counts; javascript: loads done later do not change pageLoaded.
			if (url.equalsIgnoreCase("file:///android_asset/blank.html")) {
				pageLoaded = true;
			}
			super.onPageFinished(view, url);
		}

	}
}
