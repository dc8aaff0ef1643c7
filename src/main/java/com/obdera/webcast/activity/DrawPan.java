/*
 * A View that replays whiteboard strokes and text onto an offscreen ARGB bitmap, then paints that
 * bitmap on every draw. Each stroke arrives as a DrawPathVO holding a flat coordinate array.
 * setDrawVO loads its colour, width and type into the one shared Paint, and setPath then draws the
 * path into cacheCanvas and clears it again. DrawTextVO text is laid out with StaticLayout into
 * the same bitmap. Setup is lazy: the bitmap and paints are made on the first paint update once a
 * positive width is known from onSizeChanged or setWH, and onDraw shows nothing before that.
 */
package com.obdera.webcast.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.webcast.vo.DrawPathVO;
import com.obdera.webcast.vo.DrawTextVO;

import java.util.ArrayList;

public class DrawPan extends View {
	private Canvas					canvas;
	private Bitmap					cacheBitmap;
	private Canvas					cacheCanvas;
	private Path					path;
	private Paint					paint, bitmapPaint;

	/**
	 * Default opaque red; updatePaint forces the alpha byte to 0xff whatever colour later arrives.
	 */
	private int						paintColor					= 0xffff0000;
	private float					pX, pY;
	/**
	 * Static, so style and width are shared by every DrawPan instance; setDrawVO overwrites
	 * paintWidth for each stroke.
	 */
	private static Paint.Style		paintStyle					= Paint.Style.STROKE;
	private static int				paintWidth					= 3;
	/**
	 * Codes carried in DrawPathVO.paintType and compared in setPaintType.
	 */
	private static String			PENCIL						= "1", MAGIC = "2",
			EARSE = "3";
	private BitmapFactory.Options	bmOptions;
	private Boolean					inited						= false;

	private int						width, height;

	private float					sclaleW;
	private float					sclaleH;

	public DrawPan(Context context) {
		super(context);

		bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmOptions.inPurgeable = true;
		bmOptions.inInputShareable = true;
		bmOptions.inDither = false;
		bmOptions.inPurgeable = true;
		bmOptions.inTempStorage = new byte[12 * 1024];
	}

	public DrawPan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	/**
	 * With width still zero this returns without setting inited, so the next updatePaint tries
	 * again.
	 */
	private void init() {
		if (width > 0) {
			cacheBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);

			path = new Path();
			bitmapPaint = new Paint();

			inited = true;
		}
	}

	/**
	 * Lets a caller provide dimensions before layout so init can create the bitmap early.
	 */
	public void setWH(int w, int h) {
		width = w;
		height = h;
	}

	public void ondestroy() {

		if (cacheCanvas != null) {
			cacheCanvas = null;
		}

		if (cacheBitmap != null) {
			cacheBitmap.recycle();

			cacheBitmap = null;
		}
	}

	/**
	 * Example: colour 0x00123456 becomes 0xff123456 before it is applied.
	 */
	private void updatePaint() {
		if (!inited)
			init();
		paintColor = paintColor | 0xff000000;
		if (paint == null)
			init();
		paint.setColor(paintColor);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(paintWidth);

	}

	/**
	 * The committed bitmap is drawn first, then the live path, which is normally empty because
	 * setPath resets it after each stroke.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (inited) {
			this.canvas = canvas;
			bitmapPaint = new Paint();

			if (cacheBitmap == null) {
				cacheBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
			}
			canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);

			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The xfermode is cleared first so an eraser stroke never carries over. MAGIC sets alpha 0x77
	 * after updatePaint applied the colour, giving a translucent stroke. EARSE uses DST_OUT with
	 * an opaque colour to remove bitmap pixels under the stroke, at three times the line size,
	 * e.g. 4 → 12.
	 */
	private void setPaintType(DrawPathVO dpv) {
		paint.setXfermode(null);
		if (dpv.paintType.equals(MAGIC)) {
			paintStyle = Paint.Style.STROKE;
			paint.setAlpha(0x77);
		} else if (dpv.paintType.equals(PENCIL)) {
			paintStyle = Paint.Style.STROKE;
		} else if (dpv.paintType.equals(EARSE)) {
			paint.setColor(0xff000000);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStrokeWidth(dpv.lineSize * 3);
		}
	}

	public void setDrawInfo(ArrayList<DrawPathVO> drawPath) {

		for (int i = 0; i < drawPath.size(); i++) {
			setDrawVO(drawPath.get(i));
		}
	}

	public void setDrawTextArr(ArrayList<DrawTextVO> drawText) {

		for (int i = 0; i < drawText.size(); i++) {
			setDrawText(drawText.get(i));
		}
	}

	/**
	 * Order matters: updatePaint applies colour and width, creating paint and bitmap if needed,
	 * and setPaintType then overrides them for the type before the path is drawn.
	 */
	public void setDrawVO(DrawPathVO dpv) {
		paintColor = dpv.color;
		paintWidth = dpv.lineSize;
		updatePaint();
		setPaintType(dpv);
		setPath(dpv.path);
	}

	/**
	 * The array holds x,y pairs. [10,20,30,40,50] gives moveTo(10,20) and lineTo(30,40), each
	 * value passed through px2dip, and the odd trailing 50 is ignored.
	 */
	public void setPath(float[] onepath) {
		if (onepath.length == 0)
			return;
		path.moveTo(px2dip(onepath[0]), px2dip(onepath[1]));
		for (int k = 2; k < onepath.length; k += 2) {
			if (k + 1 < onepath.length) {
				path.lineTo(px2dip(onepath[k]), px2dip(onepath[k + 1]));
			}
		}

		// The stroke lasts only in the bitmap; resetting the path keeps onDraw from drawing it
		// twice.
		cacheCanvas.drawPath(path, paint);
		path.reset();
		invalidate();
	}

	/* 清屏 */
	public void clearScreen() {
		// canvas is only set by the first onDraw, so a clear before then does nothing. Otherwise a
		// new blank bitmap replaces the old one and every stroke and text is gone.
		if (null == canvas) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		path.reset();
		cacheBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		invalidate();
	}

	/**
	 * Colour is made opaque, size comes from fontSize, line width is textWidth + 5, and text sits
	 * 10 dp below posY.
	 */
	public void setDrawText(DrawTextVO dt) {
		paintColor = dt.color;
		paintColor = paintColor | 0xff000000;

		TextPaint textPaint = new TextPaint();

		textPaint.setARGB(0xFF, 0x00, 0x00, 0x00);
		textPaint.setColor(paintColor);
		textPaint.setTextSize(dt.fontSize);
		textPaint.setAntiAlias(true);// 抗锯齿
		float textTopOffset = calculateDpToPx(10);

		// Called so that cacheBitmap exists before a Canvas is wrapped around it.
		updatePaint();
		Canvas textCanvas = new Canvas(cacheBitmap);
		StaticLayout layout = new StaticLayout(dt.text, textPaint,
				(int) dt.textWidth + 5, Layout.Alignment.ALIGN_NORMAL,
				1.0F, 0.0F, false);
		textCanvas.translate(dt.posX, dt.posY + textTopOffset);
		layout.draw(textCanvas);
		invalidate();

	}

	/**
	 * Example: density 1.5 gives 10 * 1.5 + 0.5 = 15.5.
	 */
	private float calculateDpToPx(int dp) {
		return (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The divisor depends on the system densityDpi. At 240 it is 1.5, so 300 becomes 200. At 160
	 * it is 1. At 120 it is the view's density. Any other dpi keeps scale 1 and coordinates pass
	 * through unchanged.
	 */
	private float px2dip(float px) {
		float scale = 1.0f;
		float dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		if (dpi == 240) {
			scale = dpi / 160;
		} else if (dpi == 160) {
			scale = 1.0f;
		} else if (dpi == 120) {
			scale = this.getResources().getDisplayMetrics().density;
		}
		return px / scale;
	}

}
