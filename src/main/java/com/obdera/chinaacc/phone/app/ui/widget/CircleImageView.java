/*
 * Draws the ImageView's drawable as a centre-cropped disc, optionally with a ring around it.
 * onDraw turns the drawable into a bitmap and scales it so its shorter side fills the circle's
 * diameter. It then paints the disc through a bitmap shader and strokes the ring outside it.
 * super.onDraw is not called, so the image view's own drawing and scale type play no part. The
 * border setters only store the value and invalidate, and the next draw applies it.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image cropped to a circle (centre-crop), with an optional border
 * ring around it.
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * Width in pixels of the ring. It is taken from the outer radius, so it shrinks the image
	 * circle rather than growing the view.
	 */
	private int borderWidth;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		// The border is white until setBorderColor changes it.
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// outer is half the smaller padded side. For a 100x100 view with no padding it is 50.
		float outer = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// With borderWidth 4 the disc radius is 46. A border as wide as outer leaves radius at or
		// below zero, and then only the ring is drawn.
		float radius = outer - borderWidth;
		if (bitmap != null && radius > 0) {
			// Centre-crop the image to the circle's square.
			float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			// Centres the scaled bitmap on the view's middle. In the example it is offset by 50-92
			// = -42 horizontally and 50-46 = 4 vertically, so its 92-pixel height spans exactly
			// the disc.
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2,
					cy - bitmap.getHeight() * scale / 2);
			// CLAMP would repeat edge pixels outside the bitmap, but the centre-crop scale keeps
			// the whole disc inside the scaled image.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path. A ring at outer - borderWidth/2 with width
			// borderWidth therefore covers radius to outer, which is 46 to 50 in the example.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
		// receiving a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
