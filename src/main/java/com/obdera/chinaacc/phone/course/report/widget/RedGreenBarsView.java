/*
 * Compares the user's accuracy with the average as two bars in a BarChart plus a sentence saying
 * which is higher. setRates builds both bars and updates the sentence. loadData fetches an
 * accuracy report through Volley, keeps it for getReport, calls setRates and then sends the
 * handler message 3, also on error. A new load or cancelRequest cancels any pending request first.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.report.data.AccuracyReport;
import com.obdera.chinaacc.phone.course.report.parse.ReportParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;

/**
 * 红绿柱
 */
public class RedGreenBarsView extends LinearLayout {

	private TextView descText;
	private BarChart barChart;
	private StringRequest request;
	private Context context;
	private AccuracyReport report;

	/**
	 * Latest parsed report; null before any response and after a response that fails to parse.
	 */
	public AccuracyReport getReport() {
		return report;
	}

	public RedGreenBarsView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public RedGreenBarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@TargetApi(11)
	public RedGreenBarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		inflate(getContext(), R.layout.view_red_green_bars, this);
		barChart = (BarChart) findViewById(R.id.all_report_barchart);

		descText = (TextView) findViewById(R.id.tv_correct_rate_desc);

		// Starts with two zero bars and the equal-rate description, since 0 equals 0.
		setRates(0, 0);
	}

	public void setRates(float correctRate, float avgRate) {
		// Bar is an inner class of BarChart, so each bar is built through a fresh BarChart
		// instance. Labels truncate, so 0.756 becomes "75%".
		BarChart.Bar[] bars = new BarChart.Bar[] { (new BarChart(getContext())).new Bar(correctRate,
				Color.parseColor(""), (int) (correctRate * 100) + "%"),
				(new BarChart(getContext())).new Bar(avgRate, Color.parseColor(""),
						(int) (avgRate * 100) + "%") };

		barChart.setBar(bars);
		barChart.invalidate();
		updateDesc(correctRate, avgRate);
		invalidate();
	}

	/**
	 * 更新描述
	 * @param correctRate 正确率
	 * @param avgRate 平均正确率
	 */
	private void updateDesc(float correctRate, float avgRate) {
		// Exact float comparison, so the equal text appears only for identical rates.
		if (correctRate > avgRate) {
			descText.setText(getResources().getString(R.string.report_morethan_rate));
		} else if (correctRate < avgRate) {
			descText.setText(getResources().getString(R.string.report_lessthan_rate));
		} else {
			descText.setText(getResources().getString(R.string.report_equalto_rate));
		}
	}

	public void loadData(String cuid, String courseId, final Handler handler) {
		// With an empty id it returns without sending the handler any message.
		if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(courseId))
			return;
		if (request != null) {
			request.cancel();
			request = null;
		}
		String url = ShoppingApi.getQuestionReportUrl(cuid, courseId, DeviceInfo.getDeviceInfo(context));
		Log.v("report", url);
		if (request != null) {
			request.cancel();
		}

		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				Log.v("report", json);
				// The field is overwritten even by a null parse, so getReport reflects the latest
				// response.
				report = ReportParser.parseAccuracyReport(json);
				if (report != null) {
					setRates(report.getAccuracy(), report.getAvgAccuracy());
				}
				if (handler != null) {
					// Message 3 is sent on both success and error, so the handler hears of every
					// finished load.
					handler.sendEmptyMessage(3);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			};
		});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Cancelled Volley requests deliver no callback, so the view and handler are left untouched.
	 */
	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}
}
