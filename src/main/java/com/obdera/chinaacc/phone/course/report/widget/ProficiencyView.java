/*
 * Shows a proficiency percentage as two complementary percent labels, a band description and a row
 * of stars. setUpView fills the view directly. loadData fetches question progress through Volley,
 * scales the parsed value by 100 and passes it to setUpView. One request field holds the pending
 * request, so a new load or cancelRequest cancels the earlier one. The handler gets message 4
 * after success or failure.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.report.data.QuestionProgress;
import com.obdera.chinaacc.phone.course.report.parse.ReportParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;

/**
 * 熟练度
 * 
 */
public class ProficiencyView extends LinearLayout {
	private Context context;
	private TextView topRateText;
	private TextView bottomRateText;
	private TextView noProficiencyText;
	private TextView descText;
	private LinearLayout starGroup;
	private StringRequest request;

	public ProficiencyView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ProficiencyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.proficiency_layout, this);
		topRateText = (TextView) findViewById(R.id.tv_proficiency_rate_top);
		bottomRateText = (TextView) findViewById(R.id.tv_proficiency_rate_bottom);
		noProficiencyText = (TextView) findViewById(R.id.tv_no_proficiency_rate);
		descText = (TextView) findViewById(R.id.tv_proficiency_desc);

		starGroup = (LinearLayout) findViewById(R.id.ll_star_group);
	}

	/**
	 * 设置值
	 * 
	 * @param percent
	 *            熟练度
	 */
	public void setUpView(float percent) {
		// (int) truncates, so 72.9 shows 72% and 27%, and the two labels can add up to 99.
		topRateText.setText((int) percent + "%");
		bottomRateText.setText((int) (100 - percent) + "%");
		noProficiencyText.setText((int) (100 - percent) + "%");
		String desc = "";
		// Bands are below 60, 60 to 80 inclusive, and above 80; a NaN percent matches none and
		// leaves the text empty.
		if (percent < 60) {
			desc = getResources().getString(R.string.report_proficiency_lessthan_60);
		} else if (percent >= 60 && percent <= 80) {
			desc = getResources().getString(R.string.report_proficiency_between60and80);
		} else if (percent > 80) {
			desc = getResources().getString(R.string.report_proficiency_morethan_80);
		}
		descText.setText(desc);
		// 添加评星
		starGroup.removeAllViews();
		// Rounds tenths: 72.9 gives 7 blue and 3 red, and 75 gives 8 and 2. Above 100, blue
		// exceeds ten and redCount goes negative, so no red is added.
		int blueCount = Math.round(percent / 10);
		int redCount = 10 - blueCount;
		LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(
				R.dimen.star_width_dimen), LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < blueCount; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(R.drawable.blue_star);
			starGroup.addView(image, params);
		}
		for (int i = 0; i < redCount; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(R.drawable.red_star);
			starGroup.addView(image, params);
		}
	}

	public void loadData(String cuid, String courseId, final Handler handler) {
		// With an empty id it returns without sending the handler any message.
		if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(courseId))
			return;
		// Cancels the earlier request so only the latest response updates the view.
		if (request != null) {
			request.cancel();
			request = null;
		}
		String url = ShoppingApi.getQuestionProgressUrl(cuid, courseId, DeviceInfo.getDeviceInfo(this.context));
		if (request != null) {
			request.cancel();
		}

		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				QuestionProgress progress = ReportParser.parseQuestionProgress(json);
				if (progress != null) {
					// A null parse leaves the labels and stars as they were.
					setUpView(progress.getDoQuestionPercent() * 100);
				}
				if (handler != null) {
					// Message 4 is sent after success, a failed parse or a network error alike, so
					// the handler hears of every finished load.
					handler.sendEmptyMessage(4);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(4);
				}
			};
		});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Cancelled Volley requests deliver no callback, so after this neither listener runs for that
	 * request.
	 */
	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}
}
