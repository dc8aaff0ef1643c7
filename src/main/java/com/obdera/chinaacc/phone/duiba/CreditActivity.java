/*
 * Shows the credit mall in a WebView built in code. The page url comes from the "bannerUrl" extra.
 * JavaScript is on, and links open inside the view. loadData loads the page. The receiver
 * registered in bindListeners calls loadData again whenever the ACTION_LOGIN broadcast arrives.
 */
package com.obdera.chinaacc.phone.duiba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.frame.activity.BaseActivity;

/**
 * The credit mall: a web page on the banner's url ("bannerUrl"). A sign-in started from here ends
 * with the broadcast "com.obdera.chinaacc.phone.duiba" (LoginActivity), and the page is loaded again.
 */
public class CreditActivity extends BaseActivity {

	public static final String ACTION_LOGIN = "com.obdera.chinaacc.phone.duiba";

	private WebView webView;
	private String url;

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	protected void setupLayout() {
		webView = new WebView(this);
		setContentView(webView);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("bannerUrl");
	}

	@Override
	protected void initViews() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void bindListeners() {
		registerReceiver(loginReceiver, new IntentFilter(ACTION_LOGIN), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void loadData() {
		// A null or empty url leaves the WebView blank, and a reload from the receiver then does
		// nothing either.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that bindListeners registered, before the base class tears the
		// activity down.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history inside the WebView and closes the activity only when
		// there is nothing left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
