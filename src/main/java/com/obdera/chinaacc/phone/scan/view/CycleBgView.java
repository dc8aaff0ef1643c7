/*
 * Draws a progress ring: a full circle in one color with an arc in a second color laid over it,
 * starting at the top and sweeping clockwise by progress times 360 degrees. setProgress redraws at
 * once, and the stroke width comes from a dip value converted to pixels.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.phone.R;

public class CycleBgView extends View {

	private final Context context;
	private Resources resources;
	private final Paint paint;
	private int ringWidth;
	private float progress = 0.0f;
	/**
	 * Holds color resource ids resolved on each draw; index 1 colors the full ring and index 0 the
	 * progress arc.
	 */
	private int[] colors;

	public CycleBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = dipToPx(context, 4);
		colors = new int[] {R.color.scan_page_cycle_bg,
				R.color.main_color};
	}

	public CycleBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleBgView(Context context) {
		this(context, null);
	}

	/**
	 * Takes effect only at the next draw, since it does not invalidate.
	 */
	public void setRingWidthDip(int ringWidthDip) {
		ringWidth = dipToPx(this.context, ringWidthDip);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The box uses width for both axes and is inset by ringWidth; e.g. width 200 and ringWidth
		// 8 give a square from 8 to 192.
		int halfWidth = getWidth() / 2 - ringWidth;
		int middle = getWidth() / 2 ;
		paint.setStyle(Paint.Style.STROKE);// 空心没有填充
		paint.setStrokeWidth(ringWidth);

		RectF rectF = new RectF(middle - halfWidth, middle - halfWidth, middle
				+ halfWidth, middle + halfWidth);

		paint.setColor(resources.getColor(colors[1]));
		canvas.drawArc(rectF, 0, 360, false, paint);

		paint.setColor(resources.getColor(colors[0]));
		// -90 starts at twelve o'clock; progress 0.25 sweeps 90 degrees. Values are not clamped,
		// so above 1 the arc just lies over the full ring again.
		canvas.drawArc(rectF, -90, 360 * progress, false, paint);

		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest, e.g. 4 dip at density 1.5 gives 6.5, cast to 6.
		return (int) (dip * scale + 0.5f);
	}

}
