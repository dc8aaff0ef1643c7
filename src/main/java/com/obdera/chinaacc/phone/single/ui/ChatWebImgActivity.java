/*
 * Shows the single image address passed in the "imgsrc" extra as a zoomable web page that fits the
 * screen width, with a fixed title bar.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.config.ThemeColor;

/**
 * 聊天打开图片界面
 */
public class ChatWebImgActivity extends BaseWebActivity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setupWebView() {
	    setBarTitle("会计移动课堂");
		titleBar.setBackgroundColor(ThemeColor.themeColor);
		// 设置缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	public String getUrl() {
		// Returns null when the activity was started without the extra.
		return getIntent().getStringExtra("imgsrc");
	}

	@Override
	public void handleUrl(WebView view, String url) {
		// Every link opens in this same view, and the title is reset after each one.
		view.loadUrl(url);
        setBarTitle("会计移动课堂");
	}
}
