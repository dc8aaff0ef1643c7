/*
 * Decodes a raw GIF resource into a Movie and redraws it continuously, choosing the frame from the
 * time since the first draw.
 */
package com.obdera.chinaacc.phone.single.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from the raw resources (the coin of a right answer) with android.graphics.Movie.
 */
public class GifView extends View {

	private Movie movie;
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// Resetting start makes the new movie begin at its first frame; the layout request lets
		// onMeasure resize to it.
		start = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A zero duration would break the modulo, so 1000 ms is used. Example: duration 800 and
		// 2100 ms elapsed shows the frame at 500 ms.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		movie.draw(canvas, 0, 0);
		// Asking for another frame at once while visible keeps the animation running.
		if (getVisibility() == VISIBLE) {
			invalidate();
		}
	}
}
