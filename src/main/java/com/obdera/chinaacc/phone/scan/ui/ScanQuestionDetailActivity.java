/*
 * Shows one scanned question under three tabs: the analysis, courses for the question's points,
 * and FAQ. initViews adds the views to the content container in the order analysis, courses, FAQ,
 * and showTab relies on that order when it toggles children by index. The question and ScanPaper
 * come from intent extras. The analysis view is loaded in onCreate, and the later tabs read the
 * question back from that view. The course and FAQ tabs open only when a question was passed. A
 * result for request code 1 reloads courses and refreshes FAQ.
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
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.chinaacc.phone.scan.view.CourseListView;
import com.obdera.chinaacc.phone.scan.view.CourseTabBar;
import com.obdera.chinaacc.phone.scan.view.ScanFaqListView;
import com.obdera.chinaacc.phone.scan.view.ScanQuestionAnalysisView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.List;

public class ScanQuestionDetailActivity extends BaseActivity implements
		CourseTabBar.TabSelectListener {

	private CourseTabBar tabBar;
	private ViewGroup tabContainer;
	private ViewGroup contentContainer;

	private ScanQuestionAnalysisView questionView;
	private CourseListView courseView;
	private ScanFaqListView faqView;

	private ScanQuestionAnalysis scanQuestion;
	ScanPaper scanResult;

	private TextView titleText;
	private TextView leftButton;

	private int currentTab;
	/**
	 * Lets onActivityResult choose between reloading courses and loading them for the first time.
	 */
	boolean coursesLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the three content views from initViews, since showTab reads children 0 to 2 by
		// index.
		showTab(0);
		loadScanQuestion();
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_scan_detail);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanQuestion = (ScanQuestionAnalysis) bundle
					.getSerializable("scanQuestion");
			scanResult = (ScanPaper) bundle.getSerializable("scanResult");
		}
	}

	@Override
	protected void initViews() {
		tabContainer = (ViewGroup) findViewById(R.id.scan_detail_tab_container);
		contentContainer = (ViewGroup) findViewById(R.id.scan_detail_content_container);

		// Each null check keeps a repeated initViews call from adding a second copy of the view.
		if (tabBar == null) {
			tabBar = new CourseTabBar(this);
			tabContainer.addView(tabBar.getView());
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (questionView == null) {
			questionView = new ScanQuestionAnalysisView(this);
			contentContainer.addView(questionView.getRootView(), params);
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

		initTitleBar();
	}

	private void initTitleBar() {
		Resources res = getResources();

		titleText.setText("题目详解");
		titleText.setTextColor(res.getColor(R.color.white));
		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(TextView.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
	}

	@Override
	protected void bindListeners() {
		tabBar.setTabListener(this);
	}

	private void loadScanQuestion() {
		// Later tabs read the question back from questionView, so this load must run before
		// courses or FAQ are shown.
		questionView.loadData(scanQuestion, scanResult);
	}

	@Override
	protected void loadData() {
	}

	public void showCourses() {
		// Joins the point ids with commas and no trailing separator: points 3, 7 and 9 give
		// "3,7,9". A null or empty list gives "".
		StringBuffer pointBuffer = new StringBuffer();
		ScanQuestionAnalysis questionAnalysis = questionView
				.getScanQuestion();

		// If the view has no question, no courses load and coursesLoaded stays false, so a later
		// result retries the first load.
		if (questionAnalysis != null) {
			List<ScanPoint> points = questionAnalysis.getPoints();
			if (points != null) {
				for (int i = 0; i < points.size(); i++) {
					pointBuffer.append(points.get(i).getPointId());

					if (i != points.size() - 1) {
						pointBuffer.append(",");
					}
				}
			}

			// scanResult may be absent; "0" stands in for the summary, as on the point detail screen.
			courseView.loadCourses(pointBuffer.toString(), "" + questionAnalysis.getQuestionTitle(), scanResult != null ? scanResult.getSummary() : "0");
			// Set only after the request, so onActivityResult reloads only when courses were
			// requested.
			coursesLoaded = true;
		}
	}

	private void showFaqs() {
		// The point argument is null because this screen shows a question; the question comes from
		// the view, not the extra.
		faqView.setScanData(questionView.getScanQuestion(), null, scanResult);
	}

	@Override
	public void onAnalysisSelected() {
		showTab(0);
	}

	@Override
	public void onCourseSelected() {
		// Without a question passed in, choosing the course tab leaves the current tab in place.
		if (scanQuestion != null) {
			showTab(1);
			showCourses();
		}
	}

	@Override
	public void onFaqSelected() {
		// Same guard as the course tab: the FAQ tab needs a question to fill.
		if (scanQuestion != null) {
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
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		// The right button is hidden in initTitleBar, so this branch runs only if it is made
		// visible again.
		case R.id.rightButton:
			faqView.onAskClicked();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 reloads courses if they were requested, else loads them now, and
			// always refreshes FAQ.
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
