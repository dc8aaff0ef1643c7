/*
 * Shows the web page at feedbackUrl inside a fragment, or a retry panel when the device has no
 * connection. onCreateView builds a white RelativeLayout root that holds a FrameLayout content
 * area, then showContent decides what goes into it. When connected, a JavaScript-enabled WebView
 * fills the content area, and a button pinned to the bottom opens FeedbackActivity. When offline,
 * the root is emptied and shows an error panel instead. That panel's retry button rebuilds the
 * root and runs the same connection check again.
 */
package com.obdera.chinaacc.phone.personal.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.ui.FeedbackActivity;
import com.obdera.chinaacc.phone.personal.widget.CouponItemView;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 反馈界面
 *
 */
public class FeedbackFragment extends Fragment {

	RelativeLayout rootLayout;
	WebView webView;
	FrameLayout contentLayout;
	CouponItemView errorView;
	TextView feedbackButton;
	/**
	 * Each showContent call that finds a connection builds a new WebView that loads this address.
	 */
	private String feedbackUrl = "http://member.learning.example/mobilewap/wap/version33/opinion/opFeed.shtm";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initRootLayout();
		showContent();
		return rootLayout;
	}

	private void initRootLayout() {
		rootLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setLayoutParams(layoutParams);
		contentLayout = new FrameLayout(getActivity());
		// The root and the content area share one MATCH_PARENT params object. contentLayout is
		// added first, so the button added later in initFeedbackButton is drawn above it.
		contentLayout.setLayoutParams(layoutParams);
		rootLayout.addView(contentLayout);
	}

	private void initWebView() {
		webView = new WebView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.requestFocusFromTouch();
		webView.setLayoutParams(layoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.loadUrl(feedbackUrl);
		contentLayout.addView(webView);
	}

	private void initFeedbackButton() {
		int margin = ViewUtil.dpToPx(7);
		feedbackButton = new TextView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 100);
		feedbackButton.setGravity(Gravity.CENTER);
		feedbackButton.setTextSize(15);
		feedbackButton.setText("反馈新意见");
		feedbackButton.setTextColor(Color.WHITE);
		feedbackButton.setBackgroundResource(R.drawable.registe_btn_blue);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins(margin, margin, margin, ViewUtil.dpToPx(10));
		feedbackButton.setLayoutParams(layoutParams);
		rootLayout.addView(feedbackButton);
		feedbackButton.setOnClickListener(feedbackListener);
	}

	public OnClickListener feedbackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);

		}
	};

	private void showContent() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			initWebView();
			initFeedbackButton();
		} else {
			// Removing every child also detaches contentLayout. That is why the retry handler adds
			// it back before calling showContent again. If the device is still offline, this same
			// branch runs again and shows a new error panel.
			rootLayout.removeAllViews();
			errorView = new CouponItemView(getActivity());
			errorView.getActionButton().setText("重试");
			errorView.getActionButton().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							rootLayout.removeAllViews();
							// the web view container was removed with the error view
							rootLayout.addView(contentLayout);
							showContent();
						}
					});
			errorView.setTitle("居然断网了，请连接网络。");
			View content = errorView.getRootView();
			errorView.setIconResource(R.drawable.course_img_jiazaiing);
			rootLayout.addView(content);
		}

	}

}
