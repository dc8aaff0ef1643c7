/*
 * Loads a week of listening minutes off the UI thread, keeps the result, and draws thisWeek and
 * lastWeek as two polylines scaled to a shared maximum. Drawing waits until data has arrived with
 * enabled set.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.classroom.listen.DayList;
import com.obdera.classroom.listen.WeekListenInfo;
import com.obdera.frame.util.DeviceInfo;

/**
 * 每周听课时长的折线：自己的（thisWeek）和平均的（lastWeek）各一条，各七个点
 */
public class BrokenLine extends View {

	private WeekListenInfo weekInfo;
	private AsyncTask<String, Void, WeekListenInfo> loadTask;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BrokenLine(Context context) {
		super(context);
	}

	public BrokenLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeekListenInfo getWeekInfo() {
		return weekInfo;
	}

	/**
	 * 加载一周听课数据，结束后给handler发消息7
	 */
	public void loadWeekData(String cuid, String courseId, final Handler handler) {
		// Cancels any earlier load so that a slower earlier reply cannot overwrite a newer one. A
		// cancelled AsyncTask does not reach onPostExecute.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new AsyncTask<String, Void, WeekListenInfo>() {
			@Override
			protected WeekListenInfo doInBackground(String... params) {
				return ClassroomSdk.getInstance().getWeekListenInfo(params[0], params[1], params[2]);
			}

			@Override
			protected void onPostExecute(WeekListenInfo info) {
				if (info != null) {
					info.fillWeeks();
					weekInfo = info;
					invalidate();
				}
				// Message 7 goes out whether or not data came back; on null the previous weekInfo
				// stays and nothing is redrawn.
				if (handler != null) {
					handler.sendEmptyMessage(7);
				}
			}
		};
		loadTask.execute(cuid, courseId, DeviceInfo.getDeviceInfo(getContext()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (weekInfo == null || !weekInfo.enabled) {
			return;
		}
		// Starting at 1 keeps the division in y defined, and a week of all zeros is drawn flat
		// along the bottom.
		double max = 1;
		for (DayList list : new DayList[] { weekInfo.thisWeek, weekInfo.lastWeek }) {
			for (int i = 0; i < list.days.size(); i++) {
				max = Math.max(max, list.days.get(i).minutes);
			}
		}
		paint.setStrokeWidth(getHeight() / 60f + 1);
		// lastWeek is drawn first so the thisWeek line lies on top where the two cross.
		drawLine(canvas, weekInfo.lastWeek, max, 0xFFFEC11C);
		drawLine(canvas, weekInfo.thisWeek, max, 0xFF2F9FD8);
	}

	private void drawLine(Canvas canvas, DayList list, double max, int color) {
		paint.setColor(color);
		// The width is split into seven slots and day i sits at the centre of slot i, (i + 0.5) *
		// step.
		float step = getWidth() / 7f;
		for (int i = 1; i < list.days.size(); i++) {
			canvas.drawLine(step * (i - 0.5f), y(list.days.get(i - 1).minutes, max), step * (i + 0.5f),
					y(list.days.get(i).minutes, max), paint);
		}
	}

	private float y(double minutes, double max) {
		// Maps 0 minutes to 90% of the height and max to 10%. For example, height 200, max 60 and
		// 30 minutes give 180 - 160 * 0.5 = 100.
		return (float) (getHeight() * 0.9 - getHeight() * 0.8 * minutes / max);
	}
}
