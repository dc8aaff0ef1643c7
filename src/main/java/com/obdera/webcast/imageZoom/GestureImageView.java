package com.obdera.webcast.imageZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可用两指缩放的图片
 */
public class GestureImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector detector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Total scale is clamped to 1–5. At 4, a factor of 1.5 gives 5, not 6.
				float next = Math.max(1f, Math.min(scale * d.getScaleFactor(), 5f));
				// The matrix already holds the old scale, so only the ratio next/scale is applied,
				// around the fingers.
				matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
				scale = next;
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// During a pinch the event is consumed; otherwise the normal ImageView handling applies.
		return detector.isInProgress() || super.onTouchEvent(event);
	}
}
