/*
 * Shows one hot event in the web page base class, taking its URL and name from the "activityUrl"
 * and "actName" extras that the events list sets. The right bar button shares a News item built
 * from them, and webUrl and setTitle hand them to the base, which uses an empty title when the
 * name is missing.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.view.View;

import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.chinaacc.phone.single.model.News;
import com.obdera.web.X5WebActivity;

/**
 * 热门活动详细页面
 */
public class EventDetailActivity extends X5WebActivity {
	private String activityUrl;
	private String actName;

	@Override
	protected void onSetView() {
		activityUrl = getIntent().getStringExtra("activityUrl");
		actName = getIntent().getStringExtra("actName");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				News news = new News();
				news.setContent(actName);
				news.setTitle("");
				news.setUrl(activityUrl);

				ShareBoardView.show(EventDetailActivity.this, news);

			}
		});
	}

	/**
	 * 没有长按事件
	 */
	@Override
	protected void imageLongClick() {
	}

	@Override
	protected String webUrl() {
		return activityUrl;
	}

	@Override
	protected String setTitle() {
		return actName == null ? "" : actName;
	}
}
