/*
 * Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine is served by no registry here):
 * the colour and point style of one series.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	/**
	 * The colour starts at 0, which is transparent; AChartEngine's defaults to blue.
	 */
	private int mColor;
	private PointStyle mPointStyle = PointStyle.CIRCLE;

	public void setColor(int color) { mColor = color; }
	public int getColor() { return mColor; }
	public void setPointStyle(PointStyle style) { mPointStyle = style; }
	public PointStyle getPointStyle() { return mPointStyle; }
}
