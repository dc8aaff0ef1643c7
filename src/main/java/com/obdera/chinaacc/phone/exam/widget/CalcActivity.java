/*
 * Shows a calculator page bundled in the app's assets inside an ExamView, a WebView subclass,
 * under a title bar whose left button is hidden and whose right button closes the screen.
 * initViews finds the title bar views and the ExamView. bindListeners then hooks the close button
 * and a WebViewClient onto those views. The client shows a loading dialog when the page starts
 * loading and dismisses it when the page finishes. Pressing the close button finishes the
 * activity, and so does key code 0.
 */
package com.obdera.chinaacc.phone.exam.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;

public class CalcActivity extends BaseActivity {
	private ExamView examView;
	private TextView titleView;
	private TextView closeButton;
	/**
	 * Set on the first onPageStarted and never cleared, so the loading dialog is created at most
	 * once even if the page starts loading again.
	 */
	private boolean progressShown;
	private ProgressDialog progressDialog;

	@Override
	protected void setupLayout() {

		this.setContentView(R.layout.exam_calc_activity);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		// These lookups must run before bindListeners, which dereferences closeButton and
		// examView.
		titleView = (TextView) this.findViewById(R.id.titlebarTextView);
		closeButton = (TextView) this.findViewById(R.id.rightButton);
		closeButton.setBackgroundResource(R.drawable.title_close_button);
		titleView.setText("计算器");
		this.findViewById(R.id.leftButton).setVisibility(View.GONE);
		examView = (ExamView) this.findViewById(R.id.ev_cals);
	}

	@Override
	protected void bindListeners() {
		// The activity itself is the listener, so clicks arrive in onClick below.
		closeButton.setOnClickListener(this);
		examView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!progressShown) {
					progressShown = true;
					progressDialog = ProgressDialog.show(CalcActivity.this,
							null, "正在加载...");
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// progressDialog stays null until the first onPageStarted, so this check guards a
				// finish callback that arrives before any dialog exists.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadData() {
		examView.loadUrl("file:///android_asset/calc/calculator1.html");
		// WebView 加载web资源
		WebSettings settings = examView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes the WebView load the asset page fresh each time instead of from the
		// WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		examView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key code 0 dismisses the dialog and finishes here, and that key is still passed to
		// the superclass afterwards like every other key.
		if (keyCode == 0) {
			if (progressDialog != null)
				progressDialog.dismiss();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's right button is handled, and other ids do nothing.
		case R.id.rightButton:
			this.finish();
			break;
		}
	}
}
