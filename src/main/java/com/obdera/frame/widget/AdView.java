/*
 * Wraps an activity's content in a transparent frame and lays a full-size web page over it.
 * showWebPage takes the first child of the window's decor view, puts this frame in its place and
 * moves that child inside, so the page is drawn on top of the existing content. show calls
 * showWebPage, while dismiss and removeWebView take the current web view out again and leave the
 * frame and the moved content in place. The context must be an Activity, because the cast used to
 * reach its window fails otherwise.
 */
package com.obdera.frame.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private Context context;
	private String url;
	ViewGroup decorView;
	WebView webView;

	public AdView(Context context, String url) {
		this(context, null, url);
	}

	public AdView(Context context, AttributeSet attrs, String url) {
		this(context, attrs, 0, url);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle, String url) {
		super(context, attrs, defStyle);
		this.context = context;
		this.url = url;
	}

	public void showWebPage() {
		// 调整层次
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		final View view = decorView.getChildAt(0);
		this.setBackgroundColor(Color.TRANSPARENT);
		// On a repeat call the first decor child is already this frame, so the content is not
		// moved a second time.
		if (view != this) {
			decorView.removeView(view);
			decorView.addView(this);
			addView(view);
		}
		// A second show replaces the page, so that dismiss leaves no web view behind.
		removeWebView();
		// 渲染web
		webView = new WebView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
		addView(webView);
	}

	public void show() {
		showWebPage();
	}

	public void dismiss() {
		removeWebView();
	}

	public void removeWebView() {
		if (webView != null) {
			removeView(webView);
		}
	}
}
