/*
 * Loads the page URL passed as the "page" extra into a WebView, titled by the "title" extra.
 * initViews looks up the views and sets up the WebView: JavaScript on, no saved form data or
 * passwords, zoom allowed, no cache. onCreate then reads the extras and loads the page.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;

/**
 * 加载传入网页地址的页面
 */
public class QuestionActivity extends BaseActivity {
	private String pageUrl;
	private String titleString;
	private WebView webView;
	private TextView titleText;
	private TextView leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate must have run initViews before webView and titleText are used here.
		super.onCreate(savedInstanceState);
		readExtras();
		webView.loadUrl(pageUrl);
		titleText.setText(titleString);
	}

	private void readExtras() {
		// Throws if the activity is started without extras. Missing keys give null, and loadUrl
		// and setText receive that null.
		Bundle bundle = getIntent().getExtras();
		pageUrl = bundle.getString("page");
		titleString = bundle.getString("title");
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.setting_question);
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// LOAD_NO_CACHE makes every load go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void loadData() {

	}
}
