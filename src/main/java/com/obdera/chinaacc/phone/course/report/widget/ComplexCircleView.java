/*
 * Fetches a study score over the network, parses it, and draws it as a progress ring with the
 * number in the middle and the teacher's prompt underneath. Only the most recent request is kept.
 * A finished request, whether it succeeded or failed, tells the caller's handler with message 1.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.course.report.data.StudyScoreInfo;
import com.obdera.chinaacc.phone.course.report.parse.ReportParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;

/**
 * 学习评分：圆环按分数（满分100）画出，中间写分数，下面写老师的评语
 */
public class ComplexCircleView extends View {

	private StringRequest request;
	private StudyScoreInfo scoreInfo = new StudyScoreInfo();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ComplexCircleView(Context context) {
		super(context);
	}

	public ComplexCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StudyScoreInfo getScoreInfo() {
		return scoreInfo;
	}

	/**
	 * 加载综合评分，结束后给handler发消息1
	 */
	public void loadReport(String cuid, String courseId, final Handler handler) {
		// Returns without a request and without sending any handler message when either id is
		// empty.
		if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(courseId))
			return;
		// Drops any request still pending, so only the latest response replaces scoreInfo.
		cancelRequest();
		String url = ShoppingApi.getCompositeScoreUrl(cuid, courseId, DeviceInfo.getDeviceInfo(getContext()));
		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				scoreInfo = ReportParser.parseScoreInfo(json);
				invalidate();
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}

	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring uses at most 80% of the height, leaving the bottom for the prompt line. For
		// width 300 and height 300: size 240, stroke 20, and the ring rectangle is
		// (50,20)-(250,220), inset by the stroke width.
		float size = Math.min(getWidth(), getHeight() * 0.8f);
		float stroke = size / 12;
		RectF ring = new RectF((getWidth() - size) / 2 + stroke, stroke, (getWidth() + size) / 2 - stroke, size - stroke);
		float score;
		try {
			score = Float.parseFloat(scoreInfo.getScore());
		} catch (NumberFormatException e) {
			// A score that is not a number counts as 0, so only the grey background ring is drawn.
			score = 0;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(0xFF2F9FD8);
		// The arc starts at the top (-90 degrees) and runs clockwise, capped at 100. A score of 75
		// sweeps 360 * 75 / 100 = 270 degrees.
		canvas.drawArc(ring, -90, 360 * Math.min(score, 100) / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 4);
		canvas.drawText(scoreInfo.getScore(), getWidth() / 2f, size / 2 + size / 10, paint);
		paint.setTextSize(size / 12);
		paint.setColor(0xFF333333);
		canvas.drawText(scoreInfo.teacherName + "：" + scoreInfo.prompt, getWidth() / 2f, size + size / 10, paint);
	}
}
