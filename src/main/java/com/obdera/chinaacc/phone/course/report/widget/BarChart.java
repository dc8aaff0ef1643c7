/*
 * Draws every bar in the array in one pass. Each bar gets an equal slot of the width, and text
 * size and usable height are derived from that slot.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 柱状图：每根柱的高度为其比率（0..1）乘以视图高度，柱顶写其文字
 */
public class BarChart extends View {

	/**
	 * setBar only swaps the array and does not redraw; the view repaints on its next invalidate.
	 * Since Bar is an inner class, new bars are made as chart.new Bar(...).
	 */
	private Bar[] bars = new Bar[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBar(Bar[] bars) {
		this.bars = bars;
	}

	public Bar[] getBars() {
		return bars;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars.length == 0) {
			return;
		}
		// For example, width 400 with 4 bars gives a slot of 100 and text size 25. With a view
		// height of 300, the usable height is 250, which leaves two text sizes of room at the top
		// for a full bar's label.
		float slot = getWidth() / (float) bars.length;
		float textSize = slot / 4;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float height = getHeight() - textSize * 2;
		for (int i = 0; i < bars.length; i++) {
			Bar bar = bars[i];
			// rate is clamped to 0..1. With the numbers above, a rate of 0.6 puts the top at 300 -
			// 150 = 150, bar 0 fills x 25..75 (the middle half of its slot), and its text baseline
			// sits at 137.5.
			float top = getHeight() - height * Math.max(0, Math.min(1, bar.rate));
			paint.setColor(bar.color);
			canvas.drawRect(slot * i + slot / 4, top, slot * (i + 1) - slot / 4, getHeight(), paint);
			canvas.drawText(bar.text, slot * i + slot / 2, top - textSize / 2, paint);
		}
	}

	public class Bar {
		public float rate;
		public int color;
		public String text;

		public Bar(float rate, int color, String text) {
			this.rate = rate;
			this.color = color;
			this.text = text;
		}
	}
}
