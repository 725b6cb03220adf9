/*
 * Stand-in for AChartEngine's PointStyle (org.achartengine is served by no registry here): the
 * shapes a series' points are drawn as.
 */
package org.achartengine.chart;

/**
 * AChartEngine also has X, SQUARE and POINT styles.
 */
public enum PointStyle {
	CIRCLE, DIAMOND, TRIANGLE
}
