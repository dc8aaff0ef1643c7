/*
 * Shows a promotional H5 page, whose URL comes from AppPreferences, in a transparent full-screen
 * WebView. The window lets touches pass to what lies behind it and reports outside touches, which
 * close the activity, as do the close and back buttons. An empty URL closes the activity at once.
 * ProgressChromeClient drives the progress bar, and the WebViewClient keeps link navigation inside
 * the view and reveals the title bar with the page title.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;

public class DiscountActivity extends Activity {
	public Context context;
	public ProgressBar progressBar;
	private WebView webView;
	private View titleBar;
	private TextView backButton, titleView;
	private TextView rightButton;
	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_ui_coupon_popwindow);
		// NOT_TOUCH_MODAL passes touches outside the window to windows behind; WATCH_OUTSIDE_TOUCH
		// makes the system send ACTION_OUTSIDE, which onTouchEvent handles.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		closeButton = (ImageView) findViewById(R.id.personal_coupon_delet);
		webView = (WebView) findViewById(R.id.personal_coupon_web);
		webView.setBackgroundColor(Color.TRANSPARENT);
		progressBar = (ProgressBar) findViewById(R.id.phone_couple_loading);
		titleBar = findViewById(R.id.discount_webtitle);
		backButton = (TextView)titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView)titleBar.findViewById(R.id.rightButton);
		titleView = (TextView)titleBar.findViewById(R.id.titlebarTextView);
		// The title bar stays hidden until the first in-page link is followed.
		titleBar.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiscountActivity.this.finish();
			}
		});
		String url = AppPreferences.getInstance().getH5();
		// An empty stored URL closes the activity instead of showing a blank page.
		if (!url.equals("")) {

			webView.loadUrl(url);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new ProgressChromeClient());
			webView.setWebViewClient(webViewClient);
		} else {
			finish();
		}
		// 关闭页面
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// This event arrives only because WATCH_OUTSIDE_TOUCH is set; it is consumed after
		// finishing.
		if (MotionEvent.ACTION_OUTSIDE == action) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 加载进度条
	 * */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			progressBar.setProgress(newProgress);
			// 100 means the load is complete and the bar is hidden; any lower value shows it
			// again, so each new navigation brings the bar back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every followed link loads in this same view and true is returned; the title is read
			// as navigation starts, and an empty one falls back to a fixed label.
			view.loadUrl(url);
			if (url != null) {
				String title = view.getTitle();
				if(title.equals("")){
					titleView.setText("活动详情");
				}else{
					titleView.setText(title);
				}
				titleBar.setVisibility(View.VISIBLE);
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			onLoadStart();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onLoadFinish();
		}
	};

	/**
	 * Called from onPageStarted, as onLoadFinish is from onPageFinished.
	 */
	public void onLoadStart() {

	}

	public void onLoadFinish() {
	}

}
