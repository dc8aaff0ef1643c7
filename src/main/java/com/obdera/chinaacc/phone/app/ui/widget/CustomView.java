/*
 * Draws a round dial for a numeric score: a shadowed ring, the score text with a fixed caption
 * under it, and sixty tick angles 6 degrees apart, clockwise from the top. There are twelve long
 * ticks every 30 degrees, each followed by five shorter ones. setPercent takes the score as a
 * string, keeps the text for display, turns it into a count of ticks to highlight, and asks for a
 * redraw. On every pass onDraw first works out all sizes from the current width and height. It
 * then paints the whole dial grey and repaints in the main color the ticks from the top clockwise
 * up to that count.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obdera.chinaacc.phone.R;

/**
 * Extends View without overriding onMeasure, so its size comes from the layout alone. The ring
 * radius follows the height while every tick and text position follows the width, both around the
 * point (centerX, centerX).
 */
public class CustomView extends View {

	Context context;

	/**
	 * Stroke paint shared by every tick. It is created once in the three-argument constructor,
	 * which both other constructors reach, and its width and color are changed many times in each
	 * onDraw.
	 */
	private Paint paint;

	// 外圆描边的宽度，也是刻度离边缘的距离
	private int margin;

	// 记录宽度和高度的一半
	int halfHeight, centerX;

	// 主刻度的长度和子刻度的长度
	int tickLength = 20, minorTickLength = 15;

	// 主刻度线的宽度和子刻度线的宽度
	int majorTickWidth = 6, minorTickWidth = 6;

	// 刻度线所在的圆的半径
	int tickRadius;
	/**
	 * Count of tick angles to light, set by setPercent. Zero or less lights nothing and 60 or more
	 * lights the whole dial.
	 */
	private int percent = 0;
	/**
	 * Score string exactly as passed to setPercent, drawn unchanged in the middle. It is empty
	 * until the first call, in which case onDraw draws an empty string and skips the number check.
	 */
	private String percentText = "";
	/**
	 * Every constructor ends here, so this is the only place the shared paint is created. defStyle
	 * is only handed on to View.
	 */
	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();

	}

	/**
	 * Constructor for creating the view in code; it passes a null attribute set on.
	 */
	public CustomView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor used when the view is inflated from layout XML; it passes default style 0 on.
	 */
	public CustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	boolean enabled = true;

	/**
	 * The score is parsed before any field changes. A non-numeric string throws
	 * NumberFormatException and null throws NullPointerException, leaving the old text and count
	 * in place. Accepted strings are stored as given and also converted to a tick count.
	 */
	public void setPercent(String percent) {
	 float score=Float.valueOf(percent);

		
		this.percentText=percent;
		// Dividing by 1.6666666 maps 0 to 100 onto 0 to 60 tick angles, and the cast truncates
		// toward zero: "100" gives 60, "50" gives 30, "75.5" gives 45.3 and so 45, "99" gives 59.
		// Negative scores give zero or less, which onDraw treats as no progress.
		this.percent = (int)(score/(1.6666666f));
		// Schedules onDraw; postInvalidate may be called from a thread other than the UI thread.
		postInvalidate();
		// Logs the count at error level on every call.
		Log.e("TAG", "percent="+this.percent);
	}

	/**
	 * Silences the lint warning about allocating in onDraw. Three Paint objects and two width
	 * arrays are created anew on every pass.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Anti-aliasing and stroke style are set on the shared paint on each pass; after this only
		// its width and color change.
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// Recomputed from the current size on every draw, so a resize needs no extra hook. Worked
		// example used below: a 360 by 360 view gives centerX 180 and halfHeight 180.
		centerX = getWidth() / 2;
		halfHeight = getHeight() / 2;
		// Fixed at 6 on each pass. It is the ring's stroke width and also part of the gap between
		// the view edge and the outer end of each tick.
		margin = 6;

		// The ring gets its own paint so its shadow layer and stroke width do not carry over to
		// the tick paint.
		Paint ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(margin);
		// Shadow with blur radius 5, offset 5 pixels right and down, in the same color as the
		// ring.
		ringPaint.setShadowLayer(5, 5, 5, getResources().getColor(R.color.solider_bg));
		ringPaint.setColor(getResources().getColor(R.color.solider_bg));
		// The center is (centerX, centerX) and the radius comes from the height. For 360 by 360
		// the radius is 174, and the 6-pixel stroke centered on it reaches out to 177, three
		// pixels inside the edge.
		canvas.drawCircle(centerX, centerX, halfHeight - margin, ringPaint);

		// Tick sizes scale with the width. For centerX 180: tickLength is 20, minorTickLength is
		// 12, majorTickWidth is 20 / 4 = 5 by integer division (minors use the same width), and
		// tickRadius is 180 - 6 - 20 = 154.
		tickLength = centerX / 9;
		minorTickLength = tickLength - 8;
		majorTickWidth = tickLength / 4;
		minorTickWidth = majorTickWidth;
		// tickRadius is the distance from the center to every tick's outer end. Major ticks end
		// tickLength further in, minor ticks end minorTickLength further in.
		tickRadius = centerX - margin - tickLength;

		// Paint for the score digits, kept in the default fill style and not the stroke style of
		// the tick paint.
		Paint scorePaint = new Paint();
		scorePaint.setColor(getResources().getColor(R.color.main_color));
		// The text size is a third of half the width, 60 for centerX 180.
		scorePaint.setTextSize(centerX / 3);
		float[] widths = new float[2];
		// Only the width of "1" is measured, into widths[0]. The placement below treats every
		// character of the score as that wide.
		scorePaint.getTextWidths("1", widths);
		// 文本不是数字时在此抛出异常
		if (percentText.length() > 0) Float.valueOf(percentText);
		
		// The horizontal start depends on the text. A single character is centered on its own
		// width. Text containing a dot leaves the dot out of the count and shifts 15 more pixels
		// left. Other text counts every character and shifts 10 more. With 30 pixels per digit,
		// "85" starts at centerX - 40 and "85.5" at centerX - 60. The baseline is 10 pixels above
		// the center.
		int length = percentText.length();
		if(length==1){
			canvas.drawText(""+percentText, centerX-widths[0]/2,centerX-10, scorePaint);
			
		}
		else{
			if(percentText.contains(".")){
				canvas.drawText(""+percentText, centerX-widths[0]*(length-1)/2-5-10,centerX-10, scorePaint);

			}
				else
				{
				canvas.drawText(""+percentText, centerX-widths[0]*length/2-10,centerX-10, scorePaint);
				}
		}
		// Fixed grey caption at a fifth of half the width (36 for centerX 180). The width of one
		// CJK character is measured and used as the width of each caption character.
		Paint labelPaint = new Paint();
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(centerX / 5);
		float[] labelWidths = new float[2];
		labelPaint.getTextWidths("评", labelWidths);
		// Starts one and a half character widths left of the center. The baseline sits one
		// character width plus 10 pixels below the center, so the caption falls under the score.
		canvas.drawText("学习效果", centerX - labelWidths[0] * 3 / 2, centerX + labelWidths[0] + 10, labelPaint);
		paint.setStrokeWidth(majorTickWidth);
		// Grey pass. The color has to be reset here on every draw, because the progress pass at
		// the end leaves the shared paint in the main color.
		paint.setColor(this.getResources().getColor(R.color.customview_bg));

		// 绘制正北方的刻度
		canvas.drawLine(centerX, tickLength + margin, centerX, tickLength + margin + tickLength, paint);
		// Minors use the same stroke width as majors, so they differ only by being shorter.
		paint.setStrokeWidth(minorTickWidth);

		// Each of the twelve groups draws a major tick at a multiple of 30 degrees, then minors 6,
		// 12, 18, 24 and 30 degrees past it. Here cos(90 - 6i) equals sin(6i) and y subtracts R
		// cos(6i), giving angle 6i from the top. For i = 1 and R = 154 the outer end is near (196,
		// 27).
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * i))), paint);
		}
		// Next is the major at 30 degrees: x adds R cos 60, which is R/2, and y subtracts R cos
		// 30, about (257, 47) for R = 154. It is drawn after the grey minor at 30 degrees and is
		// longer, so it covers that minor.
		paint.setStrokeWidth(majorTickWidth);

		// 绘制东北方的刻度
		canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 36 to 60 degrees. 60 - 6i and 30 + 6i add up to 90, so the pair again gives
		// the sine and cosine of the angle 30 + 6i.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * i))), paint);
		}

		// Major at 60 degrees: the x and y terms swap to cos 30 and cos 60.
		paint.setStrokeWidth(majorTickWidth);

		// 绘制东偏北的刻度
		canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 66 to 90 degrees; the last one lands on the east major drawn next.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * i))), paint);
		}

		// 绘制正东方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// The east major uses whole-pixel values directly. For an even width, getWidth() - margin
		// - tickLength equals centerX + tickRadius, the same outer end the formula gives at 90
		// degrees.
		canvas.drawLine(getWidth() - margin - tickLength, centerX, getWidth() - margin - tickLength - tickLength,
				centerX, paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 96 to 120 degrees. Now y adds R sin(6i), and canvas y grows downward, so the
		// ticks run on below the horizontal.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * i))), paint);
		}
		// 绘制东南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 120 degrees, the mirror of the 60-degree tick across the horizontal.
		canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 126 to 150 degrees.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * i))), paint);
		}
		// 绘制东南偏南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 150 degrees.
		canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 156 to 180 degrees.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * i))), paint);
		}
		// 绘制正南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// South major. It uses the width for its vertical position, in line with the dial's center
		// being (centerX, centerX).
		canvas.drawLine(centerX, getWidth() - margin - tickLength, centerX, getWidth() - margin - tickLength
				- tickLength, paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 186 to 210 degrees: x now subtracts, moving the ticks to the left half.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * i))), paint);
		}
		// 绘制西南偏南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 210 degrees.
		canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 216 to 240 degrees.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * i))), paint);
		}
		// 绘制西南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 240 degrees.
		canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
				(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 246 to 270 degrees.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * i))), paint);
		}
		// 绘制正西方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// West major: from margin + tickLength to margin + 2 * tickLength at height centerX.
		canvas.drawLine(tickLength + margin, centerX, tickLength + tickLength + margin, centerX, paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 276 to 300 degrees: both x and y subtract, so the ticks rise through the
		// upper left.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * i))), paint);
		}
		// 绘制西北偏南方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 300 degrees.
		canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 306 to 330 degrees.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * i))), paint);
		}
		// 绘制西北方的刻度
		paint.setStrokeWidth(majorTickWidth);
		// Major at 330 degrees.
		canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
				(float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
				(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
		paint.setStrokeWidth(minorTickWidth);
		// Minors from 336 to 360 degrees. The last one lands on the top major drawn first; being
		// shorter, it lies inside that tick.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * i))),
					(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * i))), paint);
		}
		//绘制当前进度
		if(percent>0)
		{
			// Whole groups reached. For percent 47, num is 9, so the loop lights majors 0 to 270
			// degrees and the remainder 2 is handled in group 9.
			int num = percent/5;
			// Logs the group index at error level on every draw that has progress.
			Log.e("TAG", "index="+num);
			
			// Runs from 0 to num inclusive. Each pass lights major i, then either all five minors
			// after it or a partial set for the last group. Index 12 or more, reached when percent
			// is 60 or more, matches no case and draws nothing, so the dial simply stays full.
			for(int i=0 ; i<=num;i++)
			{
				// Sets the shared paint's color; it stays the main color after onDraw returns.
				paint.setColor(getResources().getColor(R.color.main_color));
				// Cases 0 to 11 repeat the grey major coordinates exactly, so each colored tick
				// covers its grey one.
				switch (i) {
				case 0:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine(centerX, tickLength + margin, centerX, tickLength + margin + tickLength, paint);
					break;
				case 1:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
					
					break;
				case 2:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
						
					break;
				case 3:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine(getWidth() - margin - tickLength, centerX, getWidth() - margin - tickLength - tickLength,
							centerX, paint);
						
					break;
				case 4:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
						
					break;
				case 5:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
						
					break;
				case 6:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine(centerX, getWidth() - margin - tickLength, centerX, getWidth() - margin - tickLength
							- tickLength, paint);
			
					break;
				case 7:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX + tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
					
					break;
				case 8:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX + tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
							(float) (centerX + (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
					
					break;
				case 9:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine(tickLength + margin, centerX, tickLength + tickLength + margin, centerX, paint);
					
					break;
				case 10:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))), paint);
					
					break;
				case 11:
					paint.setStrokeWidth(majorTickWidth);
					canvas.drawLine((float) (centerX - tickRadius * Math.cos(Math.toRadians(60))),
							(float) (centerX - tickRadius * Math.cos(Math.toRadians(30))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(60))),
							(float) (centerX - (tickRadius - tickLength) * Math.cos(Math.toRadians(30))), paint);
					break;
					
				}
				// Last group. With curNum = percent % 5 the inner loops run j from 1 to curNum -
				// 1, so remainders 0 and 1 light no minors here and 2, 3, 4 light one, two and
				// three. For 47 every angle from 0 to 276 degrees ends up lit.
				if(i==num){
					int curNum = percent%5;
					Log.e("TAG", "num="+curNum);
					// Each case repeats its grey group's minor formula with the upper bound
					// replaced by curNum; j starts at 1 because the major was lit just above.
					switch (i) {
					case 0:
						paint.setStrokeWidth(minorTickWidth);
						// Group 0: the minors from 6 degrees up to 6 * (curNum - 1) degrees.
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))), paint);
						}
						
						break;
					case 1:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))), paint);
						}
						
						break;
					case 2:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))), paint);
						}							
						break;
					case 3:
						paint.setStrokeWidth(minorTickWidth);
						// Group 3 starts at east and reuses the 96-degree-onward formula.
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))), paint);
						}
						break;
					case 4:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))), paint);
						}
						break;
					case 5:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))), paint);
						}
						break;
					case 6:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							// Group 6 starts at south and reuses the 186-degree-onward formula.
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))), paint);					
						}
						break;
					case 7:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))), paint);
						}
						
							
						break;
					case 8:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))), paint);
						}
						
						break;
					case 9:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							// Group 9 starts at west. For percent 47, curNum is 2, so only j = 1
							// runs and the tick at 276 degrees is lit.
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))), paint);
						}
						
						break;
					case 10:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))), paint);
						}
						
						break;
					case 11:
						paint.setStrokeWidth(minorTickWidth);
						for(int j=1;j<curNum;j++)
						{
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))), paint);
						}
						break;
					// Reached when num is 12 or more, that is percent 60 or more; every group was
					// already filled in full on earlier passes.
					default:
						break;
					}
					
				}
				else{
					// Groups before the last get all five minors with the same loops as the grey
					// pass. For percent 5, group 0 is filled up to 30 degrees here and the next
					// pass lights only the 30-degree major.
					switch (i) {
					case 0:
						
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))), paint);
						}
						break;
					case 1:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))), paint);
						}
						
						break;
					case 2:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))), paint);
						}
						break;
					case 3:
						paint.setStrokeWidth(minorTickWidth);
						// Group 3: the east quarter, from 96 to 120 degrees.
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))), paint);
						}
						break;
					case 4:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))), paint);
						}
						break;
					case 5:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))), paint);
						}
						break;
					case 6:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							// Group 6: from 186 to 210 degrees, just past the south major.
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))), paint);					
						}
						break;
					case 7:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))), paint);
						}
						
							
						break;
					case 8:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX + (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))), paint);
						}
						
						break;
					case 9:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							// Group 9: from 276 to 300 degrees, just past the west major.
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(90 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(90 - 6 * j))), paint);
						}
						
						break;
					case 10:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 - 6 * j))), paint);
						}
						
						break;
					case 11:
						paint.setStrokeWidth(minorTickWidth);
						for (int j = 1; j < 6; j++) {
							// Group 11 ends on the top major, which closes the ring once every
							// group is lit.
							canvas.drawLine(
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - tickRadius * Math.cos(Math.toRadians(30 - 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(60 + 6 * j))),
									(float) (centerX - (tickRadius - minorTickLength) * Math.cos(Math.toRadians(30 - 6 * j))), paint);
						}
						break;
					// Reached for index 12 and up when percent is 65 or more, since num then
					// exceeds 12; nothing is drawn.
					default:
						break;
					}
				}
			}
		}

	}
}
