/*
 * Shows two ExamRecordFragment pages in a ViewPager with a tab indicator, the first titled 已完成 and
 * the second 未完成, and closes on the bar's back button. The 已完成 page is set to network mode and the
 * 未完成 page is not. When the 未完成 page reports a refresh, the 已完成 page is refreshed as well, so the
 * two lists stay in step.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.FaqPagerAdapter;
import com.obdera.chinaacc.phone.app.ui.widget.IndicatorLinearLayout;
import com.obdera.chinaacc.phone.exam.ui.fragment.ExamRecordFragment;
import com.obdera.frame.activity.BaseFragmentActivity;

public class ExamRecordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView leftBar;
	private TextView titleView;
	private ViewPager viewPager;

	/**
	 * Held as fields so the refresh listener built in initViews can reach the 已完成 page.
	 */
	private ExamRecordFragment uncompletedFragment;
	private ExamRecordFragment completedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.exam_record_activity);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		leftBar = (TextView) findViewById(R.id.bar_left);
		titleView = (TextView) findViewById(R.id.bar_title);
		viewPager = (ViewPager) findViewById(R.id.faqPager);

		titleView.setText("做题记录");

		FaqPagerAdapter adapter = new FaqPagerAdapter(this,
				getSupportFragmentManager());
		completedFragment = new ExamRecordFragment();
		completedFragment.setNetworkMode(true);
		uncompletedFragment = new ExamRecordFragment();
		uncompletedFragment.setNetworkMode(false);
		uncompletedFragment.setRefreshListener(new ExamRecordFragment.RefreshListener() {

			@Override
			public void onRefresh() {
				completedFragment.refresh();
			}
		});
		// Pages show in the order they are added, so 已完成 is at index 0 and 未完成 at index 1.
		adapter.addPage(new FaqPagerAdapter.PageInfo("已完成", completedFragment,
				Bundle.EMPTY));
		adapter.addPage(new FaqPagerAdapter.PageInfo("未完成",
				uncompletedFragment, Bundle.EMPTY));
		viewPager.setAdapter(adapter);

		IndicatorLinearLayout indicator = (IndicatorLinearLayout) findViewById(R.id.indicator);
		// Bound after the adapter is set on the pager.
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void initListeners() {
		leftBar.setOnClickListener(this);
	}

	@Override
	protected void initRequests() {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;
		}
	}
}
