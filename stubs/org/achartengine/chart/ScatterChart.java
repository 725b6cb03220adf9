/*
 * Stand-in for AChartEngine's ScatterChart (org.achartengine is served by no registry here). It
 * draws, on black, the chart title, the grid, the axes with their labels and titles, each
 * series' points in the colour and style of the series renderer at the same index, and a legend
 * of the series' titles. Points outside the renderer's axis ranges are not shown.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ScatterChart {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;

	public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] margins = r.getMargins();
		float labelSize = r.getLabelsTextSize(), titleSize = r.getAxisTitleTextSize();
		float left = x + margins[1], right = x + width - margins[3];
		float top = y + r.getChartTitleTextSize() + margins[0];
		float bottom = y + height - margins[2] - labelSize - titleSize - 8 - legend(null, paint, left, 0, right - left);
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		float xScale = (float) ((right - left) / (xMax - xMin)), yScale = (float) ((bottom - top) / (yMax - yMin));

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// This stub always fills the chart black; AChartEngine paints a background only when the
		// renderer is set to apply its background colour.
		canvas.drawRect(x, y, x + width, y + height, paint);

		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), x + width / 2f, y + r.getChartTitleTextSize(), paint);
		paint.setTextSize(titleSize);
		canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + labelSize + titleSize + 4, paint);
		canvas.save();
		canvas.rotate(-90, x + titleSize, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), x + titleSize, (top + bottom) / 2, paint);
		canvas.restore();

		// Numeric y labels and the x text labels, with their grid lines
		paint.setTextSize(labelSize);
		for (int i = 0; r.getYLabels() > 0 && i <= r.getYLabels(); i++) {
			double value = yMin + i * (yMax - yMin) / r.getYLabels();
			float py = bottom - (float) (value - yMin) * yScale;
			label(canvas, paint, format(value), r.getYLabelsAlign(), left - 4, py + labelSize / 3, left, py, right, py);
		}
		for (Map.Entry<Double, String> entry : r.getXTextLabels().entrySet()) {
			float px = left + (float) (entry.getKey() - xMin) * xScale;
			label(canvas, paint, entry.getValue(), Paint.Align.CENTER, px, bottom + labelSize + 2, px, top, px, bottom);
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		List<XYSeries> series = mDataset.getSeries();
		List<XYSeriesRenderer> renderers = r.getSeriesRenderers();
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < series.size(); i++) {
			// Points here are always filled, because the paint keeps the FILL style set for the
			// background; AChartEngine fills them only when the series renderer's fill-points flag
			// is set.
			paint.setColor(renderers.get(i).getColor());
			for (int j = 0; j < series.get(i).getItemCount(); j++)
				drawPoint(canvas, paint, renderers.get(i).getPointStyle(), left + (float) (series.get(i).getX(j) - xMin) * xScale,
						bottom - (float) (series.get(i).getY(j) - yMin) * yScale, r.getPointSize());
		}
		canvas.restore();
		legend(canvas, paint, left, bottom + labelSize + titleSize + 8, right - left);
	}

	/**
	 * Lays out the legend, each series' point shape and then its title, in rows from (x, top)
	 * within width. It draws it unless canvas is null, and returns its height.
	 */
	private float legend(Canvas canvas, Paint paint, float x, float top, float width) {
		float size = mRenderer.getLegendTextSize(), lx = x, ly = top + size;
		List<XYSeries> series = mDataset.getSeries();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < series.size(); i++) {
			String title = series.get(i).getTitle();
			float itemWidth = size * 2 + paint.measureText(title);
			if (lx > x && lx + itemWidth > x + width) {
				lx = x;
				ly += size * 1.5f;
			}
			if (canvas != null) {
				XYSeriesRenderer renderer = mRenderer.getSeriesRenderers().get(i);
				paint.setColor(renderer.getColor());
				drawPoint(canvas, paint, renderer.getPointStyle(), lx + size / 2, ly - size / 3, size / 3);
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawText(title, lx + size, ly, paint);
			}
			lx += itemWidth;
		}
		return ly - top + size / 2;
	}

	/** Draws a label in the labels colour and, when the grid is shown, its grid line. */
	private void label(Canvas canvas, Paint paint, String text, Paint.Align align, float tx, float ty, float x1, float y1, float x2, float y2) {
		if (mRenderer.isShowGrid()) {
			paint.setColor(mRenderer.getGridColor());
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextAlign(align);
		canvas.drawText(text, tx, ty, paint);
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10.0);
	}

	private static void drawPoint(Canvas canvas, Paint paint, PointStyle style, float px, float py, float size) {
		if (style == PointStyle.CIRCLE) {
			canvas.drawCircle(px, py, size, paint);
			return;
		}
		Path path = new Path();
		path.moveTo(px, py - size);
		if (style == PointStyle.DIAMOND) {
			path.lineTo(px + size, py);
			path.lineTo(px, py + size);
			path.lineTo(px - size, py);
		} else {
			path.lineTo(px + size, py + size);
			path.lineTo(px - size, py + size);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
