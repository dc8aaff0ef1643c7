/*
 * Custom view that draws a white dot for each point-test marker and reports when a touch lands on
 * one. Each value in pointTimes is used directly as an x pixel coordinate and drawn at half the
 * view's height. On ACTION_DOWN within 20 pixels of a marker, that marker's index and value go to
 * the listener and the event is consumed. Every other event returns false.
 */
package com.obdera.chinaacc.phone.course.player.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SideBar extends View {
	private OnTouchChangedListener listener;
	private Paint paint = new Paint();
	private ArrayList<Integer> pointTimes = new ArrayList<Integer>();

	public void setOnTouchChangedListener(OnTouchChangedListener listener) {
		this.listener = listener;
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示知识点位置
	 * 
	 * @param pointTimes
	 *            知识点测试发生时间
	 */
	public void setPointTimes(ArrayList<Integer> pointTimes) {
		// Null is accepted; drawing and touch handling then do nothing.
		this.pointTimes = pointTimes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		if (pointTimes != null && pointTimes.size() > 0) {
			for (int i = 0; i < pointTimes.size(); i++) {
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(15);
				// A stroke width of 15 makes each drawn point 15 pixels wide.
				canvas.drawPoint(pointTimes.get(i), height / 2, paint);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final float x = event.getX();
		if (pointTimes != null && pointTimes.size() > 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < pointTimes.size(); i++) {
					int time = pointTimes.get(i);
					// 触摸位置在标记点左右20以内
					if (x >= time - 20 && x <= time + 20) {
						if (listener != null) {
							listener.onTouchChanged(i, time);
						}
						return true;
					}
				}
				break;
			}
		}
		invalidate();
		return false;
	}

	// 触摸点变化事件
	public interface OnTouchChangedListener {
		void onTouchChanged(int index, int time);
	}
}
