/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine is served by no registry
 * here): the series of one chart, in the order they were added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	/**
	 * AChartEngine returns an array copy here, not the live list.
	 */
	public List<XYSeries> getSeries() { return mSeries; }
}
