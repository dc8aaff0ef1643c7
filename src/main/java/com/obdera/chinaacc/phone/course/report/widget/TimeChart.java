/*
 * Customises a chart from the chart library by overriding several methods of its superclass. These
 * overrides draw the y-axis ticks, text and dashed grid, turn tick values into hour labels, and
 * draw x-axis ticks at data points formatted as dates. The label-list override supplies the same
 * fixed values for every series, whatever the data range. The y override places ticks against the
 * left or right edge, or to the right in vertical orientation, while the x override reads point
 * values from the series returned by b.a(0) rather than from the labels it is given.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.a.r;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 定制图表：Y 轴刻度固定为 0~36（间隔 3），标签以“小时”为单位；X 轴按数据点的日期绘制。
 */
public class TimeChart extends r {

	/**
	 * Pattern for the x-axis date labels: month and day, zero-padded and separated by a dot.
	 */
	private String dateFormatPattern = "MM.dd";

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void a(
			Map<Integer, List<Double>> allXLabels,
			android.graphics.Canvas canvas, Paint paint, int length, int left,
			int right, int bottom, double[] rate, double[] minX) {
		// These three values are read once per call and are shared by every series and label in
		// the loops below.
		XYMultipleSeriesRenderer.Orientation orientation = c.J();
		boolean showXLabels = c.k();
		boolean showYLabels = c.j();
		for (int i = 0; i < length; i++) {
			paint.setTextAlign(c.z(i));
			List<Double> xLabels = allXLabels.get(i);
			int labelsize = xLabels.size();
			for (int k = 0; k < labelsize; k++) {
				double label = xLabels.get(k);
				Align axisAlign = c.A(i);
				boolean textLabel = c.a(label, i) != null;
				// A label maps to a screen y by its distance from the bottom edge. With bottom
				// 500, rate 10 and minX 0, label 3 lands at y 470.
				float yLabel = (float) (bottom - rate[i]
						* (label - minX[i]));
				if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
					// Only values for which c.a(label, i) returns null get a tick and text here.
					if (showYLabels && !textLabel) {
						paint.setColor(c.x(i));
						if (axisAlign == Align.LEFT) {
							// A left-aligned axis gets a 4-pixel tick pointing left from the left
							// edge. Its text is placed left of the edge and pushed down by the
							// text height plus 10, so it sits below the grid line.
							canvas.drawLine(
									left + getAlignOffset(axisAlign),
									yLabel, left, yLabel, paint);
							a(canvas, a(
											c.am(), label),
									left - c.ak(),
									yLabel + c.al() + measureTextHeight(a(c.am(), label), paint),
									paint, c.ae());
						} else {
							// A right-aligned axis mirrors this: the tick runs from the right edge
							// 4 pixels outward, and the text starts c.ak() to the right.
							canvas.drawLine(
									right, yLabel,
									right + getAlignOffset(axisAlign),
									yLabel, paint);
							a(canvas, a(
											c.am(), label),
									right + c.ak(),
									yLabel + c.al() + measureTextHeight(a(c.am(), label), paint),
									paint, c.ae());
						}
					}
					if (showXLabels) {
						paint.setColor(c.u(i));
						// Each label gets a dashed line from edge to edge with a 1-on, 1-off
						// pattern. The path effect is cleared afterwards so later drawing with
						// this shared paint stays solid.
						paint.setPathEffect(new DashPathEffect(
								new float[] { 1, 1 }, 0));
						canvas.drawLine(left, yLabel, right, yLabel, paint);
						paint.setPathEffect(null);
					}
				} else if (orientation == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
					if (showYLabels && !textLabel) {
						paint.setColor(c.x(i));
						canvas.drawLine(right - getAlignOffset(axisAlign),
								yLabel, right, yLabel, paint);
						// In vertical orientation the text goes 10 pixels further right and is
						// raised by c.al() instead of lowered.
						a(canvas, a(c.am(),label), right + 10 + c.ak(), yLabel - c.al(),
								paint, c.ae());
					}
					if (showXLabels) {
						paint.setColor(c.u(i));
						paint.setPathEffect(new DashPathEffect(
								new float[] { 1, 1 }, 0));
						canvas.drawLine(right, yLabel, left, yLabel, paint);
						paint.setPathEffect(null);
					}
				}
			}
		}
	}

	/**
	 * Returns the height of the first character's bounds plus 10 pixels of spacing; empty text
	 * gives 0. A glyph spanning -20 to 5 gives 35.
	 */
	private float measureTextHeight(String text, Paint paint) {
		if(TextUtils.isEmpty(text)){
			return 0;
		}
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, 1, rect);
		return rect.bottom - rect.top + 10;
	}
	
	private int getAlignOffset(Align axisAlign) {
		return axisAlign == Align.LEFT ? -4 : 4;
	}

	@Override
	protected void a(
			android.graphics.Canvas canvas, String text, float x, float y,
			Paint paint, float extraAngle) {
		// The angle is the negated c.J().a() plus extraAngle, and zero skips both rotations.
		// Rotating back around the same point afterwards leaves the canvas as it was for the next
		// text.
		float angle = -c.J().a() + extraAngle;
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		a(canvas, text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}
	
	@Override
	protected String a(NumberFormat format,
			double label) {
		// With no format, whole numbers print without decimals, so 12.0 becomes 12小时 and 1.5 stays
		// 1.5小时. Zero and negative values print as empty, so the origin tick has no text.
		String text = format == null ? (label == Math.round(label) ? ""
				+ Math.round(label) : "" + label) : format.format(label);
				
		if(label <=0){
			text = "";
		}else{
			text = text + "小时";
		}
		return text;
	}

	@Override
	protected void a(java.util.List<Double> xTextLabels,
			Double[] allXLabels, android.graphics.Canvas canvas, Paint paint,
			int left, int top, int bottom, double scale, double minX,
			double maxX) {
		// Ticks are placed at each point's value from getXValues, rounded to a long that Date
		// reads as milliseconds; xTextLabels is not read. With left 40, scale 0.001 and minX 0, a
		// point at 10000 sits at x 50.
		List<Double> xLabels = getXValues();
		int length = xLabels.size();
		if (length > 0) {
			boolean showLabels = c.j();
			boolean showGrid = c.l();
			// The format is chosen once from the first and last value, not per label.
			DateFormat format = getDateFormat(xLabels.get(0),
					xLabels.get(length - 1));
			for (int i = 0; i < length; i++) {
				long label = Math.round(xLabels.get(i));
				float xLabel = (float) (left + scale * (label - minX));
				if (showLabels) {
					paint.setColor(c.ah());
					// A short tick a third of c.h() long goes below the bottom edge. The date text
					// goes lower still, at four thirds of c.h() plus c.aj().
					canvas.drawLine(xLabel, bottom, xLabel, bottom
							+ c.h() / 3f, paint);
					a(canvas, format.format(new Date(
									label)), xLabel, bottom
							+ c.h() * 4 / 3f
							+ c.aj(), paint, c
							.ad());
				}
				if (showGrid) {
					paint.setColor(c.u(0));
					canvas.drawLine(xLabel, bottom, xLabel, top, paint);
				}
			}
		}
		a(allXLabels, canvas, paint, true, left,
				top, bottom, scale, minX, maxX);
	}
	
	/**
	 * Empty unless b.a() is positive; in that case the tick loop above draws nothing.
	 */
	private List<Double> getXValues() {
		List<Double> values = new ArrayList<Double>();
		if (b.a() > 0) {
			XYSeries series = b.a(0);
			int length = series.e();
			for (int k = 0; k < length; k++) {
				values.add(series.a(k));
			}

		}
		return values;
	}

	private DateFormat getDateFormat(double start, double end) {
		// If SimpleDateFormat throws for the pattern, the exception is swallowed and the
		// span-based choice below is used instead.
		if (dateFormatPattern != null) {
			try {
				return new SimpleDateFormat(dateFormatPattern);
			} catch (Exception e) {
			}
		}
		// The span between the first and last value picks the fallback format. A span strictly
		// between the two limits gets short date and time, one below the lower limit gets time
		// only, and any other span, including one exactly at the lower limit, keeps the medium
		// date.
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		if (end - start > 8.64E07
				&& end - start < 4.32E08) {
			format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT);
		} else if (end - start < 8.64E07) {
			format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		}
		return format;
	}

	@Override
	protected Map<Integer, List<Double>> a(
			double[] minX, double[] maxX, int length) {
		// Every series index gets its own list of the same thirteen values, whatever minX and maxX
		// are, so the ticks do not follow the data range.
		Map<Integer, List<Double>> allXLabels = new HashMap<Integer, List<Double>>();
		for (int i = 0; i < length; i++) {
			List<Double> xLabels = new ArrayList<Double>();
			xLabels.add(0d);
			xLabels.add(3d);
			xLabels.add(6d);
			xLabels.add(9d);
			xLabels.add(12d);
			xLabels.add(15d);
			xLabels.add(18d);
			xLabels.add(21d);
			xLabels.add(24d);
			xLabels.add(27d);
			xLabels.add(30d);
			xLabels.add(33d);
			xLabels.add(36d);
			allXLabels.put(i, xLabels);
		}

		return allXLabels;
	}

}
