/*
 * Shows a pie chart of how this subject's practice time is split, plus three text lines, all
 * filled from a report fetched over the network. The constructors inflate the layout and look up
 * the chart and text views once. loadData builds a string request from the major id, the course id
 * and the device info, and queues it on the application's request queue. It keeps the request in a
 * field so that a later loadData or cancelRequest can cancel it. On a parsed response the subject
 * list goes to updatePieChart, the prompts and percentage fill the text views, and both success
 * and error end by sending message 5 to the handler if one was given.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.report.data.CourseReport;
import com.obdera.chinaacc.phone.course.report.data.SubjectProgress;
import com.obdera.chinaacc.phone.course.report.data.WeightedItem;
import com.obdera.chinaacc.phone.course.report.parse.ReportParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 三环图
 * 
 */
public class ThreeColorCircleView extends LinearLayout {

	private PieChartView pieChart;
	private TextView arrangeDescView, occupyPercentView, percentStateView;
	private Context context;
	/**
	 * The latest request, or null. It is replaced on each loadData and cleared by cancelRequest,
	 * and since Volley does not deliver results for cancelled requests, an older response cannot
	 * overwrite the views.
	 */
	private StringRequest request;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public ThreeColorCircleView(
			Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public ThreeColorCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ThreeColorCircleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Shared by all three constructors; the chart and text views must be found here before
	 * loadData can write to them.
	 */
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// 本科目做题时间占比
		inflate(getContext(), R.layout.piechatview, this);
		pieChart = (PieChartView) findViewById(R.id.pie);
		arrangeDescView = (TextView) findViewById(R.id.tv_arrange_desc);
		occupyPercentView = (TextView) findViewById(R.id.tv_occupy_percent);
		percentStateView = (TextView) findViewById(R.id.tv_percent_state);
		((TextView) findViewById(R.id.text)).setText("本科目做题时间占比");
	}

	/**
	 * 加载数据
	 */
	public void loadData(String majorId, String courseCut, final Handler handler) {
		// If either id is empty, no request is made and the handler is not notified either.
		if (TextUtils.isEmpty(majorId) || TextUtils.isEmpty(courseCut)) {
			return;
		}
		// The previous request is cancelled before a new one is built, so a slow earlier response
		// cannot land after a newer one.
		if (request != null) {
			request.cancel();
			request = null;
		}
		String url = ShoppingApi.getQuestionAssignUrl(majorId, courseCut,
				DeviceInfo.getDeviceInfo(context));
		Log.v("report", url);
		if (request != null) {
			request.cancel();
		}
		request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v("report", response);
				CourseReport courseReport = ReportParser
						.parseCourseReport(response);
				// A null report leaves the chart and texts as they were, but the handler below is
				// still notified.
				if (courseReport != null) {
					List<SubjectProgress> subjects = courseReport.getSubjects();
					updatePieChart(subjects);
					percentStateView.setText(courseReport.getCurrentPrompt());
					float percent = courseReport.getCurrentPercent();
					// The percent is treated as a fraction and the int cast truncates it: 0.456
					// becomes 45.6, which is shown as 45%.
					occupyPercentView.setText((int) (percent * 100F) + "%");
					arrangeDescView.setText(courseReport.getCoursePrompt());
				}
				// Message 5 is sent on both the success and the error path, so the caller hears
				// back whether or not the report loaded.
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Cancels any pending load; after this, neither of its listeners runs, so the views and the
	 * handler are left untouched.
	 */
	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	// 更新饼图
	private void updatePieChart(List<SubjectProgress> subjects) {
		// Only subjects with a positive share get a slice, and colours are handed out in order to
		// those slices alone, wrapping after the fifteenth. Shares are fractions scaled to
		// percent, so shares 0.5, 0 and 0.5 give two slices of 50 in the first and second colours
		// with no gap.
		List<WeightedItem> weightedItems = new ArrayList<WeightedItem>();
		String[] colors = { "#ED545B", "#2F9FD8", "#FEC11C", "#FF8C00",
				"#FF1493", "#EEC900", "#EE82EE", "#DC143C", "#B22222",
				"#9B30FF", "#912CEE", "#8B0A50", "#836FFF", "#7FFF00",
				"#00B2EE" };
		int colorIndex = 0;
		for (int i = 0; i < subjects.size(); i++) {
			float percent = subjects.get(i).getPercentage() * 100;
			if (percent > 0) {
				WeightedItem item = new WeightedItem(colors[colorIndex
						% colors.length], subjects.get(i).getSubjectName(),
						percent);
				weightedItems.add(item);
				colorIndex++;
			}
		}
		// An empty list is still passed when no subject has a positive share.
		pieChart.setUpView(weightedItems);
	}

}
