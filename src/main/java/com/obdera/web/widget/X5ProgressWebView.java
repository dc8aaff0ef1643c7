/*
 * Wraps an X5 web view and a 0–100 progress bar, both inflated from one layout, and reroutes page
 * navigation. Certain site links open in-app pages, login or registration through
 * WebCallbackHolder. tel: links open the dialer, and http(s) links are checked for an Alipay H5
 * payment order before loading in place. The bar shows while a page loads and hides at 100, and
 * each received title is copied into the optional TextView given by setTitle. Page script sees no
 * bridge object until setJsFunction is called.
 */
package com.obdera.web.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.res.Res;
import com.obdera.web.bridge.WebCallbackHolder;
import com.obdera.web.bridge.UrlParser;
import com.obdera.web.bridge.WebMarker;
import com.obdera.web.model.WebPageInfo;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5ProgressWebView extends RelativeLayout {
	public X5WebView webView;
	private TextView title;
	public Context context;
	/**
	 * Bridge object registered for page script; null until setJsFunction runs.
	 */
	public WebMarker jsFunction;
	public ProgressBar progressBar;

	public X5ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Optional, because the chrome client reads this field when each title arrives; while it is
	 * null, titles are ignored.
	 */
	public void setTitle(TextView title) {
		this.title = title;
	}

	public X5ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public X5ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("JavascriptInterface")
	private void init(Context context) {
		this.context = context;
		// Inflated without a parent, so it is attached only by the addView call at the end of
		// init.
		View v = View.inflate(context, Res.Layout2.x5web_progress_layout, null);
		webView = (X5WebView) v.findViewById(Res.Id.basex5_web);
		progressBar = (ProgressBar) v.findViewById(Res.Id.base_web_progressBar);
		// The progress passed to onProgressChanged runs from 0 to 100, so the bar can take it
		// unchanged.
		progressBar.setMax(100);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				progressBar.setProgress(newProgress);
				// Any value below 100 shows the bar; reaching 100 hides it.
				if (progressBar != null && newProgress != 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (!TextUtils.isEmpty(pageTitle) && X5ProgressWebView.this.title != null) {
					X5ProgressWebView.this.title.setText(pageTitle);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截站内链接，转到应用内页面
				if (StringUtil.isValid(url)) {
					// indexOf matches the prefix anywhere in the URL, and the first matching
					// branch wins. Each consumed URL returns true so the web view does not also
					// load it.
					if (url.indexOf("http://m.portal.example/bbs/?act") != -1) {// 论坛首页
						WebPageInfo info = new WebPageInfo();
						info.setTitle("论坛");
						info.setUrl(url);
						WebCallbackHolder.openPage(context, info);

						return true;
					} else if (url.indexOf("http://m.portal.example/bbs/forum") != -1) {// 跳转论坛页面
						WebPageInfo info = new WebPageInfo();
						info.setUrl(url);
						info.setTitle("帖子详情");
						// Category and post ids are parsed from the URL so the in-app page can
						// open that post.
						info.setCategoryId(UrlParser.extractCategoryId(url));
						info.setPostId(UrlParser.extractPostId(url));
						WebCallbackHolder.openPage(context, info);

						return true;
					} else if (url.indexOf("http://m.portal.example/m_member/member/login.shtm") != -1) {// 跳到应用内的登入
						// 登入
						WebCallbackHolder.openLogin(context);
						return true;
					} else if (url.indexOf("http://m.portal.example/m_member/member/register.shtm") != -1) {// 跳到应用内的注册
						// 注册
						WebCallbackHolder.openRegister(context);
						return true;
					}
				}
				// URLs not taken above arrive here; a tel: link goes to the system dialer through
				// ACTION_VIEW.
				if (url.startsWith("tel:")) {
					// 打开拨号界面
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				} else if (url.startsWith("http") || url.startsWith("https")) {
					final PayTask paytask = new PayTask((Activity) context);
					// A non-empty order string marks an H5 payment page, which is then paid
					// through the SDK instead of being loaded.
					final String orderInfo = paytask.fetchOrderInfoFromH5PayUrl(url);
					if (!TextUtils.isEmpty(orderInfo)) {
						LogUtil.debug("paytask:::::", url);
						// h5Pay runs on a new thread; only loading the return URL is posted back
						// to the UI thread.
						new Thread(new Runnable() {
							public void run() {
								H5PayResultModel result = paytask.h5Pay(orderInfo, true);
								if (!TextUtils.isEmpty(result.getReturnUrl())) {
									((Activity) context).runOnUiThread(new Runnable() {
										public void run() {
											// 需要切换到主线程才能更新UI
											webView.loadUrl(result.getReturnUrl());
										}
									});
								}
							}
						}).start();
					} else {
						view.loadUrl(url);
					}
				}
				// Every URL is reported as handled, so schemes matching neither branch are never
				// loaded.
				return true;
			}
		});
		// The download listener is installed only when the X5 core is active; downloads are then
		// opened by an external app through ACTION_VIEW.
		if (webView.getX5WebViewExtension() != null) {
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

				}
			});

		}
		this.addView(v);

	}

	/**
	 * 设置js回调接口
	 * 
	 * @param function
	 *            为空则加入基础的js回调接口
	 */
	public void setJsFunction(WebMarker function) {
		// A null argument installs a default bridge whose only method opens customer service.
		if (function == null) {
			this.jsFunction = new WebMarker() {
				@SuppressLint("JavascriptInterface")
				@JavascriptInterface
				public void goToCustomerService() {
					WebCallbackHolder.openCustomerService(context);
				}

			};
		} else {
			this.jsFunction = function;
		}
		// Page script reaches the object under the name JavaScriptInterface.
		webView.addJavascriptInterface(this.jsFunction, "JavaScriptInterface");
	}

	/**
	 * 设置进度条的样式
	 * 
	 * @param dr
	 */
	public void setmPageLoadingProgressDrawable(Drawable dr) {
		// A null drawable keeps the current one.
		if (dr != null) {
			progressBar.setProgressDrawable(dr);

		}
	}

}
