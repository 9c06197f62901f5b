/*
 * Holds a series' points and style, and notifies the views that show it. GraphSeries.addSeries
 * registers a view through addGraphView and removeAllSeries unregisters it. appendData replaces
 * the points array and then, for each registered view, can scroll it to the newest x and always
 * invalidates it. Readers get copies through getValues, so the stored array only changes by being
 * replaced.
 */
package com.a.chart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named list of points with a style. A series remembers every graph it was added to, so
 * appendData can redraw them all.
 */
public class ChartSeries
{
	private final String description;
	private final SeriesStyle style;
	private DataPoint[] values;
	/**
	 * Filled and emptied only by GraphSeries through the package-private methods below; appendData
	 * walks it to redraw.
	 */
	private final List<GraphSeries> graphViews = new ArrayList<GraphSeries>();

	/**
	 * Colour, line thickness and optional per-point colouring of a series.
	 */
	public static class SeriesStyle
	{
		public int color = Color.rgb(0, 119, 204);
		public int thickness = 3;
		private PointIndexer pointIndexer;

		/**
		 * Red, used for the first (x) series.
		 */
		public void applyFirstStyle()
		{
			color = Color.rgb(230, 60, 60);
		}

		/**
		 * Green, used for the second (y) series.
		 */
		public void applySecondStyle()
		{
			color = Color.rgb(60, 180, 75);
		}

		/**
		 * Blue, used for the third (z) series.
		 */
		public void applyThirdStyle()
		{
			color = Color.rgb(50, 110, 230);
		}

		/**
		 * Sets the indexer that gives each point its own colour. Null means every point uses
		 * color.
		 */
		public void setPointIndexer(PointIndexer pointIndexer)
		{
			this.pointIndexer = pointIndexer;
		}

		public PointIndexer getPointIndexer()
		{
			return pointIndexer;
		}
	}

	/**
	 * A null style becomes a default SeriesStyle and null values an empty series. The values are
	 * copied, so later changes to the array do not reach the series.
	 */
	public ChartSeries(String description, SeriesStyle style, DataPoint[] values)
	{
		this.description = description;
		// The given style object is kept, not copied, so later changes to it show on the next
		// draw.
		this.style = style == null ? new SeriesStyle() : style;
		// Copied into a DataPoint[] so that points of any DataPoint class can be appended later.
		this.values = values == null ? new DataPoint[0]
				: Arrays.copyOf(values, values.length, DataPoint[].class);
	}

	/**
	 * Adds value as the newest point, keeps at most the newest maxDataCount points and redraws
	 * every graph that shows this series. With scrollToEnd each graph's viewport follows the
	 * newest x.
	 */
	public void appendData(DataPoint value, boolean scrollToEnd, int maxDataCount)
	{
		// kept is the number of old points that survive. With 10 points and maxDataCount 5, kept
		// is 4; a maxDataCount of 0 or 1 keeps none, so only the new point remains.
		int kept = Math.min(values.length, Math.max(maxDataCount - 1, 0));
		DataPoint[] newValues = new DataPoint[kept + 1];
		// Takes the newest points from the tail: with 10 points and kept 4, indices 6..9 move to
		// 0..3, and the new point goes at index 4.
		System.arraycopy(values, values.length - kept, newValues, 0, kept);
		newValues[kept] = value;
		values = newValues;

		// scrollToEnd runs before invalidate, so the redraw already uses the moved viewport.
		for (GraphSeries graphView : graphViews)
		{
			if (scrollToEnd)
			{
				graphView.scrollToEnd();
			}
			graphView.invalidate();
		}
	}

	/**
	 * The current points, oldest first, as a copy.
	 */
	public DataPoint[] getValues()
	{
		// A shallow copy: callers cannot replace or reorder the stored points, but they share the
		// point objects.
		return values.clone();
	}

	public String getDescription()
	{
		return description;
	}

	public SeriesStyle getStyle()
	{
		return style;
	}

	/**
	 * Only GraphSeries calls these, keeping both sides of the link in step.
	 */
	void addGraphView(GraphSeries graphView)
	{
		graphViews.add(graphView);
	}

	void removeGraphView(GraphSeries graphView)
	{
		graphViews.remove(graphView);
	}
}
