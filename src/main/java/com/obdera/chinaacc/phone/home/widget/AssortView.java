/*
 * A letter index bar that splits its height into 27 equal cells, one per letter, and draws each
 * letter centered in its cell. A touch is mapped from the finger's y position to a cell, that cell
 * is highlighted through selected, and the listener is told about the change.
 */
package com.obdera.chinaacc.phone.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the area list: "#" and A to Z from top to bottom; touching or sliding over
 * it reports the letter under the finger, lifting the finger reports the release.
 */
public class AssortView extends View {

	public interface AssortTouchListener {
		void onTouchingLetter(String letter);

		void onTouchReleased();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AssortTouchListener listener;
	/**
	 * -1 means no cell is highlighted; only a touch in progress sets it to a letter index.
	 */
	private int selected = -1;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(AssortTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a height of 540 gives cells of 20 px, text of size 14, and a baseline for
		// "#" at 16.
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(cell * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 540, y 545 gives index 27, which the clamp turns into 26 ("Z"); a y
		// above the view clamps to 0 ("#").
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener is called only when the cell changes, so sliding within one letter
			// reports it once.
			if (index != selected) {
				selected = index;
				if (listener != null) {
					listener.onTouchingLetter(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = -1;
			if (listener != null) {
				listener.onTouchReleased();
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
