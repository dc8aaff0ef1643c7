package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.text.NumberFormat;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine, renamed build): how a
 * chart is drawn. It keeps AChartEngine's defaults; the renamed getters read: J orientation,
 * j show labels, k show horizontal grid, l show vertical grid, z/A y label and axis alignment,
 * a(value, scale) y text label, x y label colour, u grid colour, ah x label colour, am label
 * format, h label text size, ak/al y label paddings, aj x label padding, ae/ad y/x label angles.
 */
public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL(0), VERTICAL(90);

        private final int angle;

        Orientation(int angle) {
            this.angle = angle;
        }

        /** The angle of the chart, in degrees. */
        public int a() {
            return angle;
        }
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    private boolean showLabels = true;
    private boolean showGridHorizontal;
    private boolean showGridVertical;
    private int labelsColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private NumberFormat labelFormat;
    private float labelsTextSize = 10;
    private float labelsPadding = 5;
    private float labelsAngle;

    public Orientation J() {
        return orientation;
    }

    public boolean j() {
        return showLabels;
    }

    public boolean k() {
        return showGridHorizontal;
    }

    public boolean l() {
        return showGridVertical;
    }

    /**
     * The scale is ignored: with no setters here, every scale gets AChartEngine's default
     * alignment.
     */
    public Align z(int scale) {
        return Align.CENTER;
    }

    public Align A(int scale) {
        return Align.LEFT;
    }

    /** No text labels are set, so every value is drawn as a number. */
    public String a(double value, int scale) {
        return null;
    }

    public int x(int scale) {
        return labelsColor;
    }

    public int u(int scale) {
        return gridColor;
    }

    public int ah() {
        return labelsColor;
    }

    public NumberFormat am() {
        return labelFormat;
    }

    public float h() {
        return labelsTextSize;
    }

    public float ak() {
        return labelsPadding;
    }

    public float al() {
        return 0;
    }

    public float aj() {
        return labelsPadding;
    }

    public float ae() {
        return labelsAngle;
    }

    public float ad() {
        return labelsAngle;
    }
}
