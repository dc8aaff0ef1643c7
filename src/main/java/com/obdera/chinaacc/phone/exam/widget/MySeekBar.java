/*
 * A SeekBar that draws a bitmap label showing a half-step value above the thumb and blocks
 * ViewFlow swiping while it is touched. Each constructor calls initDrawing, which sets up the
 * paint, text size and label size. onDraw finds the thumb's x position, turns progress into the
 * value and places the label using one of four offset rules. getSeekBarValue returns the value
 * stored by the last onDraw.
 */
package com.obdera.chinaacc.phone.exam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.log.LogUtil;

public class MySeekBar extends SeekBar {

	private Paint paint;
	private Bitmap thumbBitmap;
	private int labelWidth, labelHeight, textSize;
	/**
	 * Written only in onDraw, so it shows the progress as of the last draw.
	 */
	private float seekBarValue;

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing(context);
	}

	public MySeekBar(Context context) {
		super(context);
		initDrawing(context);
	}

	public void initDrawing(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFF7100);
		// Two thirds of 22dp using integer division: at density 2, dpToPx gives 44, and 44 * 2 / 3
		// = 29.
		textSize = dpToPx(context, 22) * 2 / 3;
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		if (thumbBitmap == null) {
			thumbBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.exam_fraction_prompt);
		}
		// The label is 47 by 43 dp scaled by two thirds: at density 2, 94 * 2 / 3 = 62 and 86 * 2
		// / 3 = 57.
		labelWidth = 2 * dpToPx(context, 47) / 3;
		labelHeight = 2 * dpToPx(context, 43) / 3;
		System.out.println(labelWidth + ":" + labelHeight);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (thumbBitmap == null) {
			thumbBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.exam_fraction_prompt);
		}
		int w = getWidth();

		float x = 0;

		x = this.getProgress();
		// x is the progress as a fraction of max, from 0 to 1, and scales the small pixel nudges
		// below.
		x = x / (float) this.getMax();

		float xprogress = this.getProgress();
		// Progress mapped onto the track between the paddings, minus the left padding: width 500,
		// paddings 20, progress 50 of 100 gives 460 * 0.5 - 20 = 210.
		xprogress = (w - this.getPaddingLeft() - this.getPaddingRight())
				* xprogress / (float) this.getMax()
				- this.getPaddingLeft();
		
		LogUtil.debug("", "x:" + xprogress);
		// The integer division happens first, so the value moves in 0.5 steps per 5 units of
		// progress: progress 47 gives 9 * 0.5 = 4.5.
		seekBarValue = this.getProgress() / 5 * 0.5f;
		// Draw the value label above the thumb, shifted depending on the position
		if (this.getProgress() == this.getMax()) {

			// At max, x is 1, so the -20f + 20f * x terms cancel and the label starts at the thumb
			// offset plus xprogress.
			RectF r = new RectF(this.getThumbOffset() + xprogress
					- 20f + 20f * x, 0, this.getThumbOffset() + xprogress
					+ labelWidth - 20f + 20f * x, labelHeight);
			canvas.drawBitmap(thumbBitmap, null, r, paint);
			// Paint uses Align.CENTER, so the text is centred on the label's midpoint, with its
			// baseline at y = textSize.
			canvas.drawText("" + seekBarValue, xprogress + this.getThumbOffset()
					+ labelWidth / 2 - 20f + x * 20f, textSize, paint);
		} else if (this.getProgress() == 0) {
			// At zero, x is 0, so the label is pushed right by exactly textSize.
			RectF r = new RectF(this.getThumbOffset() + xprogress + textSize
					+ 20f * x, 0, this.getThumbOffset()
					+ xprogress + labelWidth + textSize
					+ 20f * x, labelHeight);

			canvas.drawBitmap(thumbBitmap, null, r, paint);
			canvas.drawText("" + seekBarValue, xprogress + this.getThumbOffset()
					+ labelWidth / 2 + textSize + x * 20f, textSize, paint);
		} else if (this.getProgress() == this.getMax() / 2) {

			// At half of max, using integer division (max 100 gives 50), the label gets a fixed
			// 8px shift.
			RectF r = new RectF(this.getThumbOffset() + xprogress
					+ 8f, 0,
					this.getThumbOffset() + xprogress + 8f + labelWidth,
					labelHeight);
			canvas.drawBitmap(thumbBitmap, null, r, paint);
			canvas.drawText("" + seekBarValue, xprogress + this.getThumbOffset()
					+ labelWidth / 2 + 8f, textSize, paint);
		} else {
			// Otherwise the shift (1.8 - x) * 8 shrinks from 14.4px near the start to 6.4px near
			// the end.
			RectF r = new RectF(this.getThumbOffset() + xprogress
					+ (1.8f - x) * 8f, 0,
					this.getThumbOffset() + xprogress + labelWidth
							+ (1.8f - x) * 8f,
					labelHeight);
			canvas.drawBitmap(thumbBitmap, null, r, paint);
			canvas.drawText("" + seekBarValue, xprogress + this.getThumbOffset()
					+ labelWidth / 2 + (1.8f - x) * 8f, textSize, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing the shared static flag stops ViewFlow from swiping pages while the finger
			// drags the bar, and ACTION_UP restores it.
			ViewFlow.scrollEnabled=false;
			break;

		case MotionEvent.ACTION_UP:
			ViewFlow.scrollEnabled=true;
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	static public int dpToPx(Context ctx, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 times 22dp is 33,
		// plus 0.5 gives 33.5, which truncates to 33.
		return (int) (ctx.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public float getSeekBarValue() {
		return seekBarValue;
	}
}
