/*
 * Animates two copies of one sine wave scrolling at different speeds along the bottom of the view,
 * raised by yOffset scale steps. Over the waves it draws a 31-step tick scale at the right edge.
 * onSizeChanged builds the base wave, and each onDraw rotates it into the two wave arrays, draws
 * everything, advances the offsets and schedules the next frame.
 */
package com.obdera.chinaacc.phone.single.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.frame.util.ViewUtil;

public class SignDynamicWave extends View {

	private int offset1, offset2, speed1, speed2, yOffset;
	private Paint wavePaint, linePaint;
	private float waveStep;
	private float[] baseWave, wave1, wave2;
	private int width, height;
	private DrawFilter drawFilter;
	private Context context;
	private int dayCounter = 1;
	/**
	 * One scale step in pixels, so tick n sits n*unitSize above the bottom.
	 */
	private static final int unitSize = ViewUtil.dpToPx(6);

	public static int getOffsetY() {
		return 0;
	}

	public void setyOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public SignDynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		speed1 = ViewUtil.dpToPx(3);
		speed2 = ViewUtil.dpToPx(1);
		wavePaint = new Paint();
		linePaint = new Paint();
		wavePaint.setAntiAlias(true);
		linePaint.setAntiAlias(true);
		wavePaint.setStyle(Style.FILL);
		linePaint.setStyle(Style.FILL);
		wavePaint.setColor(Color.argb(136, 19, 187, 252));
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2.0f);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(drawFilter);
		updateWaves();
		// Each pixel column is a line from the wave surface down to the bottom, which fills the
		// wave. Both waves share one translucent paint, so their overlap looks denser.
		for (int i = 0; i < width; i++) {
			canvas.drawLine(i, height - wave1[i] - yOffset * unitSize, i,
					height, wavePaint);
			canvas.drawLine(i, height - wave2[i] - yOffset * unitSize, i,
					height, wavePaint);
		}

		int x;
		int days = 31;
		// dayCounter runs from 1 to 31 and resets on the last pass, so every frame draws the same
		// ticks. Every fifth tick starts 20 px from the edge and gets a label, and the others
		// start 10 px in.
		for (int i = 0; i < days; i++) {
			if (dayCounter % 5 == 0) {
				x = width - 20;
				linePaint.setTextSize(ViewUtil.dpToPx(10));
				linePaint.setTextAlign(Paint.Align.LEFT);
				linePaint.setStrokeWidth(1);
				canvas.drawText(dayCounter + "天", x - ViewUtil.dpToPx(25), height
						- dayCounter * unitSize, linePaint);
			} else {
				x = width - 10;
			}
			if (dayCounter == yOffset) {
				linePaint.setColor(-23789);
			} else {
				linePaint.setColor(Color.WHITE);
			}
			canvas.drawLine(x, height - dayCounter * unitSize, width, height
					- dayCounter * unitSize, linePaint);
			dayCounter++;
			if (i == days - 1) {
				dayCounter = 1;
			}
		}

		// The offsets wrap to 0, and postInvalidate redraws continuously.
		offset1 += speed1;
		offset2 += speed2;
		if (offset1 >= width) {
			offset1 = 0;
		}
		if (offset2 > width) {
			offset2 = 0;
		}
		postInvalidate();
	}

	/**
	 * 这里面就是掐头去尾合成新数组就行了
	 */
	private void updateWaves() {
		// 更新第一个波,offset1到length、 0到offset1
		System.arraycopy(baseWave, offset1, wave1, 0, baseWave.length - offset1);
		// Rotates left by the offset. With width 720 and offset1 100, wave1[0..619] is
		// baseWave[100..719] and wave1[620..719] is baseWave[0..99].
		System.arraycopy(baseWave, 0, wave1, baseWave.length - offset1, offset1);
		// 更新第二个
		System.arraycopy(baseWave, offset2, wave2, 0, baseWave.length - offset2);
		System.arraycopy(baseWave, 0, wave2, baseWave.length - offset2, offset2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		baseWave = new float[width];
		wave1 = new float[width];
		wave2 = new float[width];
		// 4π across the width gives two full periods, so the rotated ends meet. The amplitude is
		// 15 px, for example a peak at i=90 when the width is 720.
		waveStep = (float) ((4 * Math.PI) / width);
		for (int i = 0; i < width; i++) {
			baseWave[i] = (float) (0.0 + 5 * 3 * Math.sin(waveStep * i));
		}
	}

}
