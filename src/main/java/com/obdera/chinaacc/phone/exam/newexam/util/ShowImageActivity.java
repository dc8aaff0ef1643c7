/*
 * Shows the HTML passed as the content extra in an ExamScaleImageView, set up through its
 * WebSettings for pinch zoom with the zoom controls hidden and with wide-viewport overview
 * loading. The close button, or message 1 sent through the handler given to that view, finishes
 * the activity. The two zoom buttons call the view's zoomIn and zoomOut, and each scale change the
 * view reports back invalidates the root layout.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.view.ExamScaleImageView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

public class ShowImageActivity extends BaseActivity implements
		ExamScaleImageView.ScaleChangedListener {
	private ExamScaleImageView scaleImageView;
	private String content;
	private ImageView closeButton;
	private ImageView enlargeButton;
	private ImageView narrowButton;
	private RelativeLayout rootLayout;

	/**
	 * Of all incoming messages, only what 1 is acted on; it closes the activity.
	 */
	private Handler closeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				finish();
				break;
			}
			}
		}

	};

	@Override
	protected void initData() {
		content = getIntent().getStringExtra("content");
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_show_image);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);

		scaleImageView = (ExamScaleImageView) findViewById(R.id.show_image_wv);
		scaleImageView.setHandler(closeHandler);

		// 设置webview属性
		WebSettings settings = scaleImageView.getSettings();
		// 启用内置缩放控件
		settings.setBuiltInZoomControls(true);
		// 设置webview支持缩放
		settings.setSupportZoom(true);
		// 隐藏缩放按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		// 设置初始缩放比例
		scaleImageView.setInitialScale(ViewUtil.screenWidth * 10 / 16);
		// 设置html中的js有效
		settings.setJavaScriptEnabled(true);
		// 不保留表单数据
		settings.setSaveFormData(false);
		// 不保留密码
		settings.setSavePassword(false);
		// setInitialScale above takes a percentage, so a 1080-pixel-wide screen starts at 675
		// percent. Wide viewport with overview mode lets the page use its own width and open
		// zoomed out to fit.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		closeButton = (ImageView) findViewById(R.id.close_image_btn);
		enlargeButton = (ImageView) findViewById(R.id.enlarge_image_btn);
		narrowButton = (ImageView) findViewById(R.id.narrow_image_btn);
	}

	@Override
	protected void bindListeners() {
		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
		scaleImageView.setScaleChangedListener(this);
	}

	@Override
	protected void loadData() {
		// The content is loaded from a string with empty base and history URLs, so this relies on
		// initData having filled content first.
		scaleImageView.loadDataWithBaseURL("", content, "text/html", "UTF-8",
				"");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a close message that arrives late from calling finish
		// after the activity is destroyed.
		closeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			scaleImageView.zoomIn();
			break;
		case R.id.narrow_image_btn:
			scaleImageView.zoomOut();
			break;
		}
	}

	@Override
	public void onScaleChanged() {
		// Redraws the whole root layout after every scale change the view reports.
		rootLayout.invalidate();
	}
}
