/*
 * Draws one series as a polyline on a Canvas, mapping each data point from value space into the
 * pixel box given by width, height and the two offsets. Segments join consecutive points in array
 * order. Optional circles mark each point, and an optional semi-transparent fill runs from the
 * line down to the bottom edge. Stroke width and colour come from the passed style on every call,
 * while the fill colour lives in backgroundPaint.
 */
package com.a.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.a.chart.ChartSeries.SeriesStyle;

public class LineSeries extends GraphSeries 
{
	private boolean drawDataPoints;
	private float dataPointsRadius = 10f;
	private boolean drawBackground;
	/**
	 * The alpha of 128 is set after the colour, so the fill starts half transparent. A later
	 * setBackgroundColor replaces the whole ARGB value, alpha included.
	 */
	private final Paint backgroundPaint;

	public LineSeries(Context context, String title)
	{
		super(context, title);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(20, 40, 60));
		backgroundPaint.setStrokeWidth(4);
		backgroundPaint.setAlpha(128);
	}

	/**
	 * Points are joined in array order, so they must already be sorted for drawing. diffX and
	 * diffY must be non-zero, because every coordinate is divided by them; with 0 the double
	 * division gives infinity or NaN.
	 */
	@Override
	public void draw(Canvas canvas, DataPoint[] drawableDataPoints, float width, float height,
                     float yOffset, double minX, double minY, double diffX, double diffY, float xOffset, SeriesStyle style)
	{
		paint.setStrokeWidth(style.thickness);
		paint.setColor(style.color);

		Path path = null;
		if (drawBackground)
		{
			path = new Path();
		}

		float startX = 0;
		double prevX = 0;
		double prevY = 0;
		for (int i = 0; i < drawableDataPoints.length; i++)
		{
			double valueY = drawableDataPoints[i].getY();
			// Example: height 100, minY 0, diffY 50 and valueY 25 give ratY 50. With yOffset 10
			// the screen y is 10 - 50 + 100 = 60, so larger values sit higher on the canvas.
			double ratY = height * ((valueY - minY) / diffY);

			double valueX = drawableDataPoints[i].getX();
			// Example: width 200, minX 0, diffX 10 and valueX 5 give ratX 100. With xOffset 20 the
			// screen x is 1 + 20 + 100 = 121.
			double ratX = ((valueX - minX) / diffX) * width;

			if (i > 0)
			{
				float startY = (float) (yOffset - prevY) + height;
				float endX = 1 + xOffset + (float) ratX;
				float endY = (float) (yOffset - ratY) + height;

				if (drawDataPoints)
				{
					canvas.drawCircle(endX, endY, dataPointsRadius, paint);
				}

				canvas.drawLine(1 + xOffset + (float) prevX, startY, endX, endY, paint);
				if (path != null)
				{
					// The path only starts once a second point exists, at the first point's
					// position. startX keeps that x so the fill can be closed back to it.
					if (i == 1)
					{
						path.moveTo(1 + xOffset + (float) prevX, startY);
						startX = 1 + xOffset + (float) prevX;
					}
					path.lineTo(1 + xOffset + (float) ratX, (float) (yOffset - ratY) + height);
				}

			} else
			{
				if (drawDataPoints)
				{
					canvas.drawCircle(1 + xOffset + (float) ratX, (float) (yOffset - ratY) + height, dataPointsRadius, paint);
				}
			}

			// Stored without the offsets, so the next iteration can rebuild the start of its
			// segment the same way the end was built.
			prevX = ratX;
			prevY = ratY;
		}

		// close the filled area along the bottom edge of the graph
		if (path != null)
		{
			path.lineTo(1 + xOffset + (float) prevX, height + yOffset);
			path.lineTo(startX, height + yOffset);
			path.close();
			// The fill is drawn after all the lines, so it lies over them.
			canvas.drawPath(path, backgroundPaint);
		}
	}

	public int getBackgroundColor()
	{
		return backgroundPaint.getColor();
	}

	public float getDataPointsRadius()
	{
		return dataPointsRadius;
	}

	public boolean getDrawBackground()
	{
		return drawBackground;
	}

	public boolean getDrawDataPoints()
	{
		return drawDataPoints;
	}

	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		backgroundPaint.setColor(backgroundColor);
	}

	public void setDataPointsRadius(float radius)
	{
		this.dataPointsRadius = radius;
	}

	public void setDrawBackground(boolean drawBackground)
	{
		this.drawBackground = drawBackground;
	}

	public void setDrawDataPoints(boolean drawDataPoints)
	{
		this.drawDataPoints = drawDataPoints;
	}
}
