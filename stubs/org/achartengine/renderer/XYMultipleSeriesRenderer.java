/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine is served by no registry
 * here): how a chart is drawn. Series renderers match the dataset's series by index; margins are
 * {top, left, bottom, right}.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();
	private String mChartTitle = "", mXTitle = "", mYTitle = "";
	/**
	 * All sizes start at 0 here, while AChartEngine starts them at non-zero defaults.
	 */
	private float mChartTitleTextSize, mLabelsTextSize, mLegendTextSize, mAxisTitleTextSize, mPointSize;
	/**
	 * Colours and the y label count start at 0, which gives transparent colours and no y labels
	 * unless set; AChartEngine starts with visible colours and five labels.
	 */
	private int mGridColor, mLabelsColor, mAxesColor, mYLabels;
	private boolean mShowGrid;
	private int[] mMargins = new int[4];
	private Paint.Align mYLabelsAlign = Paint.Align.LEFT;
	/**
	 * Axis limits start at 0 and are used exactly as set; AChartEngine works out any limit left
	 * unset from the series data.
	 */
	private double mXAxisMin, mXAxisMax, mYAxisMin, mYAxisMax;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { mRenderers.add(renderer); }
	public List<XYSeriesRenderer> getSeriesRenderers() { return mRenderers; }
	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public void clearXTextLabels() { mXTextLabels.clear(); }
	public Map<Double, String> getXTextLabels() { return mXTextLabels; }
	public void setChartTitle(String title) { mChartTitle = title; }
	public String getChartTitle() { return mChartTitle; }
	public void setXTitle(String title) { mXTitle = title; }
	public String getXTitle() { return mXTitle; }
	public void setYTitle(String title) { mYTitle = title; }
	public String getYTitle() { return mYTitle; }
	public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }
	public float getChartTitleTextSize() { return mChartTitleTextSize; }
	public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
	public float getLabelsTextSize() { return mLabelsTextSize; }
	public void setLegendTextSize(float size) { mLegendTextSize = size; }
	public float getLegendTextSize() { return mLegendTextSize; }
	public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
	public void setPointSize(float size) { mPointSize = size; }
	public float getPointSize() { return mPointSize; }
	public void setGridColor(int color) { mGridColor = color; }
	public int getGridColor() { return mGridColor; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public int getLabelsColor() { return mLabelsColor; }
	public void setAxesColor(int color) { mAxesColor = color; }
	public int getAxesColor() { return mAxesColor; }
	public void setShowGrid(boolean showGrid) { mShowGrid = showGrid; }
	public boolean isShowGrid() { return mShowGrid; }
	public void setMargins(int[] margins) { mMargins = margins; }
	public int[] getMargins() { return mMargins; }
	/** Number of numeric labels on the x axis; this stand-in draws only the x text labels. */
	public void setXLabels(int count) { }
	public void setYLabels(int count) { mYLabels = count; }
	public int getYLabels() { return mYLabels; }
	public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
	public void setXAxisMin(double min) { mXAxisMin = min; }
	public double getXAxisMin() { return mXAxisMin; }
	public void setXAxisMax(double max) { mXAxisMax = max; }
	public double getXAxisMax() { return mXAxisMax; }
	public void setYAxisMin(double min) { mYAxisMin = min; }
	public double getYAxisMin() { return mYAxisMin; }
	public void setYAxisMax(double max) { mYAxisMax = max; }
	public double getYAxisMax() { return mYAxisMax; }
}
