/*
 * Inflates a three-button tab header and keeps one button at a time in the selected state, passing
 * each tap to an optional listener. The constructor inflates the layout and then wires the clicks,
 * and getView hands the inflated root to the host, which must add it to its own hierarchy. The
 * listener can be set at any time; taps before that only change which button is selected.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obdera.chinaacc.phone.R;

/**
 * 知识点课程标签栏
 */

public class CourseTabBar implements View.OnClickListener {

	public interface TabSelectListener {
		void onAnalysisSelected();

		void onCourseSelected();

		void onFaqSelected();
	}

	private Context context;

	// 根视图
	private View rootView;

	// 标签按钮
	private Button analysisBtn, courseBtn, faqBtn;

	private TabSelectListener tabListener;

	public View getView() {
		return rootView;
	}

	public CourseTabBar(Context context) {
		this.context = context;
		initViews();
		// Must follow initViews, because the buttons are null until the layout has been inflated.
		bindClicks();
	}

	private void initViews() {
		// No parent is given, so the layout params on the XML root are dropped until the host adds
		// this view.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_detail_title, null);
		analysisBtn = (Button) rootView.findViewById(R.id.analysisBtn);
		courseBtn = (Button) rootView.findViewById(R.id.courseBtn);
		faqBtn = (Button) rootView.findViewById(R.id.faqBtn);

		// 默认选择第一个
		analysisBtn.setSelected(true);
	}

	private void bindClicks() {
		analysisBtn.setOnClickListener(this);
		courseBtn.setOnClickListener(this);
		faqBtn.setOnClickListener(this);
	}

	public void setTabListener(TabSelectListener tabListener) {
		this.tabListener = tabListener;
	}

	@Override
	public void onClick(View v) {
		// Each case clears the other two buttons before notifying the listener. The code does not
		// check whether the tapped tab is already selected, so tapping the current tab fires its
		// callback again.
		switch (v.getId()) {
			case R.id.analysisBtn:
				analysisBtn.setSelected(true);
				courseBtn.setSelected(false);
				faqBtn.setSelected(false);
				if (tabListener != null) {
					tabListener.onAnalysisSelected();
				}
				break;
			case R.id.courseBtn:
				analysisBtn.setSelected(false);
				courseBtn.setSelected(true);
				faqBtn.setSelected(false);
				if (tabListener != null) {
					tabListener.onCourseSelected();
				}
				break;
			case R.id.faqBtn:
				analysisBtn.setSelected(false);
				courseBtn.setSelected(false);
				faqBtn.setSelected(true);
				if (tabListener != null) {
					tabListener.onFaqSelected();
				}
				break;
			default:
				break;
		}
	}
}
