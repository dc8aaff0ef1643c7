/*
 * Shows either the about text or a web terms page in the setting_about layout, chosen by the
 * "setting" boolean extra. initViews reads the title and that flag from the extras and picks the
 * branch. The about branch fills four text views and the app code. The web branch hides the scroll
 * view and adds a WebView that loads the config "protocol" property.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.ViewUtil;

/**
 * 服务条款页面
 */
public class ProtocolActivity extends BaseActivity {

	private String title;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private TextView aboutText1;
	private TextView aboutText2;
	private TextView aboutText3;
	private TextView aboutText4;
	private TextView appCodeText;
	private boolean fromSetting;
	private TextView titleText;
	private TextView leftButton;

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
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);

		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);

		// getExtras is null when the activity is started without extras, which makes these reads
		// throw. A missing "setting" key reads as false, which selects the web branch.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		fromSetting = bundle.getBoolean("setting");

		titleText.setText(title);
		if (fromSetting) {
			showAboutInfo();
		} else {
			showWebProtocol();
		}
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The transition is set before finish: 0 means no enter animation, and
				// activity_down_out plays as the exit.
				ProtocolActivity.this.overridePendingTransition(0,
						R.anim.activity_down_out);
				finish();
			}
		});
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void loadData() {
	}

	private void showAboutInfo() {
		aboutText1.setText(R.string.site_name);
		aboutText2.setText(R.string.about_suggest1);
		aboutText3.setText(R.string.about_suggest2);
		aboutText4.setText(R.string.about_suggest3);
		appCodeText.setText(DeviceInfo.getAppCode(activity));
	}

	private void showWebProtocol() {
		// This fixed text replaces the title taken from the extras.
		titleText.setText("中华会计网校服务条款");
		scrollView.setVisibility(View.GONE);
		// The WebView is built in code with default settings and added under contentLayout, which
		// stays visible while the scroll view is hidden.
		WebView webview = new WebView(activity);
		String url = config.getProperty("protocol");
		webview.loadUrl(url);
		contentLayout.addView(webview);
	}
}
