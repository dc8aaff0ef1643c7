/*
 * Draws one month on a 7×7 grid of equal cells: row 0 holds the title, and rows 1–6 hold the days,
 * with day 1 in its weekday column. The marked and unmarked sets belong to the caller and are read
 * on every draw, so changes show after invalidate. A tap is mapped back from its cell to a day
 * number.
 */
package com.obdera.chinaacc.phone.single.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Set;

/**
 * One month as a grid of seven columns (Sunday first); marked days get a filled circle, unmarked
 * (answered wrong) days a ring. A tap on a day is handed to the DayClickListener.
 */
public class MonthView extends View {

	public interface DayClickListener {
		void onDayClick(CalendarDay day);
	}

	private final int year, month;
	private final Set<String> marked, unmarked;
	private DayClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MonthView(Context context, int year, int month, Set<String> marked, Set<String> unmarked) {
		super(context);
		this.year = year;
		this.month = month;
		this.marked = marked;
		this.unmarked = unmarked;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(DayClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Year, zero-based month and day joined by dashes; CalendarView builds its keys with this same
	 * method, so lookups match.
	 */
	public static String key(int year, int month, int day) {
		return year + "-" + month + "-" + day;
	}

	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// Sunday gives 0 and Saturday 6: the column of day 1.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int days() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// The real length of the month, so February of a leap year gives 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
		paint.setTextSize(cellH / 3);
		// Adds 1 because Calendar months start at 0.
		canvas.drawText(year + "-" + (month + 1), getWidth() / 2f, cellH / 2, paint);
		int first = firstColumn();
		for (int day = 1; day <= days(); day++) {
			// Example: with day 1 in column 3, day 10 goes to cell 12, that is column 5 of day row
			// 1, drawn 2.5 cells down.
			int cell = first + day - 1;
			float x = (cell % 7 + 0.5f) * cellW, y = (cell / 7 + 1.5f) * cellH;
			String k = key(year, month, day);
			if (marked.contains(k) || unmarked.contains(k)) {
				// A day in both sets is drawn as marked.
				paint.setColor(marked.contains(k) ? Color.rgb(19, 187, 252) : Color.LTGRAY);
				paint.setStyle(marked.contains(k) ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(x, y, Math.min(cellW, cellH) / 3, paint);
			}
			// Reset after the circle so each number is filled dark gray. The baseline drops by a
			// third of the text size to sit near the circle's center.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			// Row 0 is the title, so a tap there gives -1 and is ignored. Example: with day 1 in
			// column 3, a tap in row 1, column 5 gives 7 + 5 − 3 + 1 = 10.
			int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
			int day = row * 7 + (int) (event.getX() / (getWidth() / 7f)) - firstColumn() + 1;
			if (row >= 0 && day >= 1 && day <= days() && listener != null) {
				listener.onDayClick(new CalendarDay(year, month, day));
			}
		}
		// Returning true for every event, ACTION_DOWN included, lets the view receive the later
		// ACTION_UP.
		return true;
	}
}
