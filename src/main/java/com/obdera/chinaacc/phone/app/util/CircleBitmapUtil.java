/*
 * Crops the centred square of a bitmap into a circle on a new ARGB_8888 bitmap and can draw a ring
 * border on top. The mask circle is drawn first, the source is then composited with SRC_IN, and
 * the border is drawn last with the paint's original transfer mode.
 */
package com.obdera.chinaacc.phone.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

public class CircleBitmapUtil {

    /**
     * 截取居中的内切圆生成圆形图片，可带圆环边框
     * @param source 原始bitmap的来源
     * @param borderWidth 画笔的宽度
     * @param borderColor 画笔的颜色
     * @return 圆形bitmap，source为空时返回null
     */
    public static Bitmap createCircleBorderBitmap(Bitmap source, float borderWidth, int borderColor){
        Bitmap bitmap = null;
        if (source == null) {
            return null;
        }
        int width=source.getWidth();
        int height=source.getHeight();
        // Example: a 200x100 source gives radius 50 and centre (100,50), so the source rect spans
        // x 50 to 150 and y 0 to 100, and the output is 100x100.
        int radius = Math.min(width, height)/2;
        int centerX = width/2;
        int centerY = height/2;
        bitmap=Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        Rect rectSrc = new Rect(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
        RectF rectDest = new RectF(0, 0, radius*2, radius*2);
        // The mask circle is one pixel smaller than the half-side, so the anti-aliased edge stays
        // inside the output bitmap.
        canvas.drawCircle(rectDest.centerX(), rectDest.centerY(), radius - 1,
                paint);
        Xfermode xfermode = paint.getXfermode();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rectSrc, rectDest, paint);

        if (borderWidth > 0) {
            // A stroke is centred on its path, so the ring radius is reduced by half the stroke
            // width to keep the whole ring inside the circle. Width 4 on radius 50 gives ring
            // radius 48, covering 46 to 50.
            int radiusBorder = (int) (radius - borderWidth / 2);
            RectF rectDestBorder = new RectF(rectDest.centerX() - radiusBorder,
                    rectDest.centerY() - radiusBorder, rectDest.centerX()
                            + radiusBorder, rectDest.centerY() + radiusBorder);
            // The original transfer mode is restored first; with SRC_IN still set, the ring would
            // only appear where pixels already exist.
            paint.setXfermode(xfermode);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            canvas.drawArc(rectDestBorder, 0F, 360F, false, paint);
        }
        return bitmap;
    }
}
