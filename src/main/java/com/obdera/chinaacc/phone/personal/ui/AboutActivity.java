/*
 * Shows one of three pages chosen by the "setting" string extra. "register" loads the user
 * agreement and "question" the FAQ page, both as web pages whose URLs come from config properties.
 * "about" fills four text views with string resources and adds the app version. initViews finds
 * the views and picks the page, and bindListeners makes the title-bar left button close the
 * screen.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.ViewUtil;

public class AboutActivity extends BaseActivity {
	private TextView appCodeText, aboutText1, aboutText2, aboutText3, aboutText4, titleText, leftButton;
	private LinearLayout contentLayout;
	private ScrollView scrollView;

	private String settingType;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.setting_about);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		appCodeText = (TextView) findViewById(R.id.appcode);
		aboutText1 = (TextView) findViewById(R.id.about_text1);
		aboutText2 = (TextView) findViewById(R.id.about_text2);
		aboutText3 = (TextView) findViewById(R.id.about_text3);
		aboutText4 = (TextView) findViewById(R.id.about_text4);
		contentLayout = (LinearLayout) findViewById(R.id.about_linerlayout);
		scrollView = (ScrollView) findViewById(R.id.about_scrollview);

		// 标题
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);

		findViewById(R.id.rightButton).setVisibility(View.GONE);

		// The intent must carry extras with a non-null "setting", because switching on a null
		// String throws NullPointerException; any other value leaves the title and content unset.
		settingType = getIntent().getExtras().getString("setting");
		switch (settingType) {
			case "register":
				titleText.setText("会计移动课堂用户使用协议");
				showProtocol();
				break;
			case "about":
				titleText.setText("关于我们");
				showAboutText();
				break;
			case "question":
				titleText.setText("常见问题");
				showFlowPage();
				break;
		}
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with the activity_down_out exit animation and no enter animation.
				overridePendingTransition(0, R.anim.activity_down_out);
				finish();
			}
		});

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void releaseResources() {

	}

	// 显示关于我们的文字和版本号
	private void showAboutText() {
		aboutText1.setText(R.string.site_name);
		aboutText2.setText(R.string.about_suggest1);
		aboutText3.setText(R.string.about_suggest2);
		aboutText4.setText(R.string.about_suggest3);

		appCodeText.setText("版本号：" + DeviceInfo.getVersionName(activity));
	}

	private void showProtocol() {
		// The web pages hide the static scroll view and add a newly created WebView to
		// contentLayout; the URL comes from the protocol property here and from flow in
		// showFlowPage.
		scrollView.setVisibility(View.GONE);
		WebView webView = new WebView(activity);
		webView.loadUrl(config.getProperty("protocol"));
		contentLayout.addView(webView);
	}

	private void showFlowPage() {
		scrollView.setVisibility(View.GONE);
		WebView webView = new WebView(activity);
		webView.loadUrl(config.getProperty("flow"));
		contentLayout.addView(webView);
	}
}
