package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYSeries (org.achartengine, renamed build): one series of points,
 * kept as added. e() is the item count, a(int) the x value of an item.
 */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(double x, double y) {
        // Points keep their adding order; AChartEngine's series sorts them by x.
        points.add(new double[] { x, y });
    }

    public int e() {
        return points.size();
    }

    public double a(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
