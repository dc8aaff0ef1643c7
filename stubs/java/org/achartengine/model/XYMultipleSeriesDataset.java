package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine, renamed build): the
 * series of a chart, kept as added. a() is the series count, a(int) one series.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries one) {
        series.add(one);
    }

    public int a() {
        return series.size();
    }

    public XYSeries a(int index) {
        return series.get(index);
    }
}
