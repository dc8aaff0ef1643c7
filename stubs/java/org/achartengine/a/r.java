package org.achartengine.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AChartEngine's XY chart base (org.achartengine, renamed build): keeps the dataset
 * (b) and renderer (c) and gives the drawing steps a subclass overrides, in their plain form.
 */
public abstract class r {
    protected XYMultipleSeriesDataset b;
    protected XYMultipleSeriesRenderer c;

    public r(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.b = dataset;
        this.c = renderer;
    }

    /** Draws the y labels of each scale at their heights. */
    protected void a(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int length, int left,
            int right, int bottom, double[] rate, double[] minY) {
        for (int i = 0; i < length; i++) {
            for (double label : allYLabels.get(i)) {
                a(canvas, a(c.am(), label), left - c.ak(), (float) (bottom - rate[i] * (label - minY[i])), paint,
                        c.ae());
            }
        }
    }

    /** Draws the x labels along the bottom. */
    protected void a(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint, int left,
            int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        for (double label : xLabels) {
            a(canvas, a(c.am(), label), (float) (left + xPixelsPerUnit * (label - minX)), bottom + c.h() + c.aj(),
                    paint, c.ad());
        }
        a(xTextLabelLocations, canvas, paint, c.j(), left, top, bottom, xPixelsPerUnit, minX, maxX);
    }

    /** Draws the renderer's text labels for x values; it holds none. */
    protected void a(Double[] xTextLabelLocations, Canvas canvas, Paint paint, boolean showLabels, int left,
            int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
    }

    /** Evenly spaced y labels, five steps from each scale's minimum to its maximum. */
    protected Map<Integer, List<Double>> a(double[] minY, double[] maxY, int length) {
        Map<Integer, List<Double>> labels = new HashMap<Integer, List<Double>>();
        for (int i = 0; i < length; i++) {
            List<Double> scale = new ArrayList<Double>();
            for (int k = 0; k <= 5; k++) {
                scale.add(minY[i] + (maxY[i] - minY[i]) * k / 5);
            }
            labels.put(i, scale);
        }
        return labels;
    }

    /** Draws text turned by the given angle around its anchor. */
    protected void a(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        if (extraAngle != 0) {
            canvas.rotate(extraAngle, x, y);
        }
        a(canvas, text, x, y, paint);
        if (extraAngle != 0) {
            canvas.rotate(-extraAngle, x, y);
        }
    }

    /** Draws text, one line after another. */
    protected void a(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text == null) {
            return;
        }
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + i * paint.getTextSize(), paint);
        }
    }

    /** A whole number without decimals, else the number, or the format's text. */
    protected String a(NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        return label == Math.round(label) ? String.valueOf(Math.round(label)) : String.valueOf(label);
    }
}
