/*
 * Shows one information article in a web view and offers a share action. loadData reads the "url"
 * extra, stores it and loads it. A tap on the share icon records an analytics event and opens the
 * share board for a News model carrying that same url and fixed title and content.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.chinaacc.phone.single.model.News;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;
import com.obdera.web.widget.X5ProgressWebView;

public class InforDetailActivity extends BaseActivity {
	private TextView leftButton;
	private TextView rightButton;
	private ImageView shareView;
	private TextView titleView;
	private X5ProgressWebView detailWebView;
	private String url;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_exam_time_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleView = (TextView) this.findViewById(R.id.title_tview);
		// Removes the title's compound drawables because this screen's title is not clickable.
		titleView.setCompoundDrawables(null, null, null, null);
		this.rightButton = (TextView) this.findViewById(R.id.rightButton);
		// The right button is hidden and the share icon takes its place.
		this.rightButton.setVisibility(View.GONE);
		this.leftButton = (TextView) this.findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		this.detailWebView = (X5ProgressWebView) this.findViewById(R.id.detail);
		shareView = ((ImageView) this.findViewById(R.id.share_view));
		shareView.setVisibility(View.VISIBLE);
		titleView.setText("资讯");
	}

	@Override
	protected void bindListeners() {
		this.shareView.setOnClickListener(this);
		this.leftButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// getStringExtra returns null when the extra is absent; the stored value is also what the
		// share action sends.
		this.url = getIntent().getStringExtra("url");
		this.detailWebView.webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.share_view:
			// The event is recorded before the share board opens, for every share tap.
			StatisticsAgent.onEvent(activity, "Topnews_Share");
			News model = new News();
			model.setContent("资讯");
			model.setTitle("资讯分享");
			model.setUrl(url);
			ShareBoardView.show(this, model);
			break;
		}
	}
}
