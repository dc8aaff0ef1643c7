/*
 * Shows one scanned knowledge point under three tabs: the point analysis, related courses and FAQ.
 * initViews adds the tab bar and the three content views to the container in a fixed order.
 * showTab toggles visibility by child index, so that order must match tab numbers 0, 1 and 2. The
 * ScanPoint and ScanPaper come from intent extras in initData. The analysis view is filled in
 * onCreate, courses load each time the course tab is chosen, and FAQ data is set when its tab is
 * chosen. A result for request code 1 reloads courses and refreshes the FAQ list.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.view.CourseListView;
import com.obdera.chinaacc.phone.scan.view.CourseTabBar;
import com.obdera.chinaacc.phone.scan.view.ScanFaqListView;
import com.obdera.chinaacc.phone.scan.view.ScanPointView;
import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog;
import com.obdera.frame.util.ViewUtil;

public class ScanPointDetailActivity extends AppBaseActivity implements CourseTabBar.TabSelectListener {

	private CourseTabBar tabBar;
	private ViewGroup tabContainer;
	private ViewGroup contentContainer;

	private ScanPointView detailView;
	private CourseListView courseView;
	private ScanFaqListView faqView;
	private ScanPoint scanPoint;
	ScanPaper scanResult;
	private TextView titleText;
	private TextView leftButton;

	/**
	 * Separate from the inherited loadingDialog; the overridden show and hide methods below use
	 * only this field.
	 */
	LoadingDialog loadingDialog2;
	private int currentTab;
	/**
	 * Set once courses have been requested, so onActivityResult reloads them instead of loading
	 * them for the first time.
	 */
	boolean coursesLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showTab indexes children 0 to 2 of contentContainer, so the three views added in
		// initViews must already exist.
		showTab(0);

		loadScanPoint();
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_scan_detail);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
			scanResult = (ScanPaper) bundle.getSerializable("scanResult");
		}
	}

	@Override
	protected void initViews() {
		tabContainer = (ViewGroup) findViewById(R.id.scan_detail_tab_container);
		contentContainer = (ViewGroup) findViewById(R.id.scan_detail_content_container);
		
		// The null checks keep a repeated initViews call from adding duplicate views to the
		// containers.
		if (tabBar == null) {
			tabBar = new CourseTabBar(this);
			tabContainer.addView(tabBar.getView());
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (detailView == null) {
			detailView = new ScanPointView(this);
			contentContainer.addView(detailView.getView(), params);
		}
		if (courseView == null) {
			courseView = new CourseListView(this);
			contentContainer.addView(courseView.getView(), params);
		}
		if (faqView == null) {
			faqView = new ScanFaqListView(this);
			contentContainer.addView(faqView.getView(), params);
		}

		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		// INVISIBLE keeps the right button's space in the title bar, unlike GONE.
		findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		initTitleBar();
	}

	private void initTitleBar() {
		Resources res = getResources();

		titleText.setTextColor(res.getColor(R.color.white));
		titleText.setText("知识点详解");
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(TextView.VISIBLE);
	}

	@Override
	protected void bindListeners() {
		tabBar.setTabListener(this);
	}

	private void loadScanPoint() {
		detailView.setPoint(scanPoint);
	}

	private void showCourses() {
		if (scanResult == null) {
			// Both id arguments are the point id as text. The third argument is "0" without a
			// ScanPaper, otherwise its summary: point 42 gives "42", "42", "0".
			courseView.loadCourses("" + scanPoint.getPointId(), "" + scanPoint.getPointId(), "0");
		} else {
			courseView.loadCourses("" + scanPoint.getPointId(), "" + scanPoint.getPointId(), scanResult.getSummary());
		}
		coursesLoaded = true;
	}

	private void showFaqs() {
		// The question argument is null because this screen shows a point, not a question.
		faqView.setScanData(null, scanPoint, scanResult);
	}

	@Override
	public void onAnalysisSelected() {
		showTab(0);
	}

	@Override
	public void onCourseSelected() {
		showTab(1);
		showCourses();
	}

	@Override
	public void onFaqSelected() {
		// Without a point the FAQ tab selection changes nothing.
		if (scanPoint != null) {
			showTab(2);
			showFaqs();
		}
	}

	private void showTab(int tabId) {
		switch (tabId) {
		case 0:
			currentTab = 0;
			contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;

		case 1:
			currentTab = 1;
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.VISIBLE);
			contentContainer.getChildAt(2).setVisibility(View.GONE);
			break;
		case 2:
			currentTab = 2;
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		// Tab id 3 shows the same FAQ child as tab 2 but records 3 as the current tab.
		case 3:
			currentTab = 3;
			contentContainer.getChildAt(0).setVisibility(View.GONE);
			contentContainer.getChildAt(1).setVisibility(View.GONE);
			contentContainer.getChildAt(2).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			faqView.onAskClicked();
			break;
		default:
			break;
		}

	}

	@Override
	public void showLoadingDialog(int messageRes) {
		// Unlike the inherited method, show is called whether or not the dialog is already
		// visible. The first message passed fixes the dialog text.
		if (loadingDialog2 == null)
			loadingDialog2 = new LoadingDialog(this, messageRes, android.R.style.Theme_Translucent_NoTitleBar);
		if (!isFinishing()) {
			loadingDialog2.show();
		}
	}

	@Override
	public void hideLoadingDialog() {
		// 取消已经弹出的对话框
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 loads courses for the first time or reloads them, and always refreshes
		// the FAQ list.
		case 1:
			if (coursesLoaded) {
				courseView.reload();
			} else {
				showCourses();
			}
			faqView.refresh();
			break;
		}
	}

}
