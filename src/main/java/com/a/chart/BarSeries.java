/*
 * Fills one rectangle per visible point inside the graph area that GraphSeries.onDraw passes in,
 * after the base view has drawn the grid and labels and inside its clip. Bars are placed by their
 * index in the array rather than by x, so gaps in x do not show as gaps between bars.
 */
package com.a.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.a.chart.ChartSeries.SeriesStyle;

/**
 * Draws a series as bars of equal width, one per point in the order given, each rising from the
 * bottom edge to the point's y. The style's PointIndexer, when set, gives each bar its colour.
 */
public class BarSeries extends GraphSeries
{
	public BarSeries(Context context, String title)
	{
		super(context, title);
	}

	/**
	 * The width is split evenly between the points, so x only orders the bars. A y below minY
	 * gives an empty bar.
	 */
	@Override
	public void draw(Canvas canvas, DataPoint[] drawableDataPoints, float width, float height,
			float yOffset, double minX, double minY, double diffX, double diffY, float xOffset, SeriesStyle style)
	{
		paint.setStyle(Paint.Style.FILL);
		PointIndexer indexer = style.getPointIndexer();
		// With width 500 and five points, each column is 100 px and the gap 10 px, so bar 2 spans
		// xOffset + 205 to xOffset + 295.
		float columnWidth = width / drawableDataPoints.length;
		// A tenth of each column stays empty so neighbouring bars do not touch.
		float gap = columnWidth / 10;

		for (int i = 0; i < drawableDataPoints.length; i++)
		{
			DataPoint point = drawableDataPoints[i];
			// With height 200, minY 0 and diffY 10, a y of 5 gives a bar 100 px tall.
			float barHeight = (float) Math.max(0, height * ((point.getY() - minY) / diffY));
			float left = xOffset + columnWidth * i + gap / 2;
			// Canvas y grows downward, so every bar rises from this bottom edge of the graph area.
			float bottom = yOffset + height;

			paint.setColor(indexer != null ? indexer.getPointColor(point) : style.color);
			canvas.drawRect(left, bottom - barHeight, left + columnWidth - gap, bottom, paint);
		}
	}
}
