/*
 * Lays out and paints a chart view. onDraw takes the x range from the viewport or from all the
 * data, and the y range from the manual bounds or from the visible points. It then shrinks the
 * graph area to make room for the labels and draws the grid and labels. Next it hands each series'
 * visible points to the subclass's draw inside a clip, and it draws the legend last. This view and
 * its ChartSeries reference each other, so appendData on a series invalidates every graph that
 * shows it and can call scrollToEnd. Sizes and colours are read from ChartSettings on every draw.
 */
package com.a.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.a.chart.ChartSeries.SeriesStyle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chart view that shows one or more ChartSeries. It draws the background, the horizontal grid
 * lines, the labels and the legend; each subclass draws the points of one series in draw(...).
 * The settings come from ChartSettings, themed from the context in the constructor.
 */
public abstract class GraphSeries extends View
{
	/**
	 * Vertical position of the legend inside the graph area.
	 */
	public enum LegendAlign
	{
		TOP, MIDDLE, BOTTOM
	}

	/**
	 * The paint subclasses draw the points with. The labels, grid and legend use their own paint.
	 */
	protected Paint paint;

	/**
	 * Shared by the grid lines, the label text and the legend; each use sets its own colour and
	 * alignment first, because earlier drawing leaves them changed.
	 */
	private final Paint labelPaint;
	private final ChartSettings settings;
	/**
	 * Order matters: onDraw builds its visible list in this order, and the legend lists its rows
	 * in it.
	 */
	private final List<ChartSeries> series = new ArrayList<ChartSeries>();
	private final NumberFormat numberFormat;

	/**
	 * A viewport size of 0 or less shows the whole x range of the data.
	 */
	private double viewportStart;
	private double viewportSize;
	private boolean scrollable;
	private boolean disableTouch;
	private boolean scalable;
	private String[] horizontalLabels;
	private String[] verticalLabels;
	private boolean showHorizontalLabels = true;
	private CustomLabelFormatter customLabelFormatter;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	/**
	 * NaN means no manual bound, so that side of the y range comes from the data.
	 */
	private double manualMinY = Double.NaN;
	private double manualMaxY = Double.NaN;

	public GraphSeries(Context context, String title)
	{
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		settings = new ChartSettings();
		settings.applyTheme(context);
		// The format follows the default locale and keeps at most two fraction digits, so 1234.567
		// prints as 1,234.57 in an English locale.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Draws the given points of one series. The graph area starts at (xOffset, yOffset) and is
	 * width by height pixels; x minX and y minY sit at its left and bottom edges, and diffX and
	 * diffY are the value spans across it (never 0).
	 */
	public abstract void draw(Canvas canvas, DataPoint[] drawableDataPoints, float width, float height,
			float yOffset, double minX, double minY, double diffX, double diffY, float xOffset, SeriesStyle style);

	/**
	 * The chart's settings (sizes and colours). Changes apply on the next layout or draw.
	 */
	public ChartSettings getSettings()
	{
		return settings;
	}

	/**
	 * Shows series in this graph. The series redraws this graph whenever data is appended.
	 */
	public void addSeries(ChartSeries chartSeries)
	{
		series.add(chartSeries);
		// Registers back, so the series can invalidate this view and call scrollToEnd when data is
		// appended.
		chartSeries.addGraphView(this);
		invalidate();
	}

	public void removeAllSeries()
	{
		for (ChartSeries chartSeries : series)
		{
			// Unregistering stops series that are no longer shown from redrawing or scrolling this
			// view.
			chartSeries.removeGraphView(this);
		}
		series.clear();
		invalidate();
	}

	/**
	 * The series this graph shows, in the order they were added. The list cannot be modified.
	 */
	public List<ChartSeries> getSeries()
	{
		// A read-only view of the live list, so later addSeries calls show up in it.
		return Collections.unmodifiableList(series);
	}

	/**
	 * Shows x from start to start + size. A size of 0 or less shows the whole data range.
	 */
	public void setViewPort(double start, double size)
	{
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	/**
	 * Moves the viewport so the newest x is at its right edge. The viewport never moves back, so
	 * while the data still fits it stays where setViewPort put it.
	 */
	void scrollToEnd()
	{
		// With no fixed viewport the whole range is drawn already, so there is nothing to scroll.
		if (viewportSize <= 0)
		{
			return;
		}
		double maxX = Double.NaN;
		for (ChartSeries chartSeries : series)
		{
			for (DataPoint point : chartSeries.getValues())
			{
				if (Double.isNaN(maxX) || point.getX() > maxX)
				{
					maxX = point.getX();
				}
			}
		}
		// NaN here means no series has any point, so the viewport stays as it is.
		if (!Double.isNaN(maxX))
		{
			// With viewportSize 10, start 0 and newest x 25, start becomes 15; if the newest x is
			// 8, 8 - 10 = -2 and start stays at 0.
			viewportStart = Math.max(viewportStart, maxX - viewportSize);
			invalidate();
		}
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}

	public void setDisableTouch(boolean disableTouch)
	{
		this.disableTouch = disableTouch;
	}

	public void setScalable(boolean scalable)
	{
		this.scalable = scalable;
	}

	/**
	 * Fixed x labels, left to right. Null generates them from the x range.
	 */
	public void setHorizontalLabels(String[] horizontalLabels)
	{
		this.horizontalLabels = horizontalLabels;
		invalidate();
	}

	/**
	 * Fixed y labels, top to bottom. Null generates them from the y range.
	 */
	public void setVerticalLabels(String[] verticalLabels)
	{
		this.verticalLabels = verticalLabels;
		invalidate();
	}

	public void setShowHorizontalLabels(boolean showHorizontalLabels)
	{
		this.showHorizontalLabels = showHorizontalLabels;
		invalidate();
	}

	/**
	 * Formats the generated labels. Fixed labels are shown as given.
	 */
	public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter)
	{
		this.customLabelFormatter = customLabelFormatter;
		invalidate();
	}

	public void setShowLegend(boolean showLegend)
	{
		this.showLegend = showLegend;
		invalidate();
	}

	public void setLegendAlign(LegendAlign legendAlign)
	{
		this.legendAlign = legendAlign;
		invalidate();
	}

	/**
	 * Fixes the y range to min..max.
	 */
	public void setManualYAxisBounds(double max, double min)
	{
		manualMaxY = max;
		manualMinY = min;
		invalidate();
	}

	public void setManualYMinBound(double min)
	{
		manualMinY = min;
		invalidate();
	}

	public void setManualYMaxBound(double max)
	{
		manualMaxY = max;
		invalidate();
	}

	/**
	 * With wrap_content the height is ChartSettings.getGraphHeight() in dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// getGraphHeight is in dp: at density 2, a value of 200 becomes 400 px.
		int desiredHeight = Math.round(settings.getGraphHeight() * getResources().getDisplayMetrics().density);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// resolveSize uses an exact height from the parent as given and caps the desired height at
		// an at-most limit; the width takes whatever size the parent offers.
		int height = resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float textSize = settings.getLabelTextSize();
		float hPadding = settings.getHorizontalPadding();
		float vPadding = settings.getVerticalPadding();
		int textColor = settings.getTextColor();
		int backgroundColor = chartBackgroundColor();
		labelPaint.setTextSize(textSize);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(0);

		// Painted first, so everything else draws over it; it is also all that shows when the area
		// turns out too small below.
		canvas.drawColor(backgroundColor);

		// x range: the viewport, or all the data when there is none
		double minX = viewportStart;
		double maxX = viewportStart + viewportSize;
		// A viewport size of 0 or less means every point of every series is scanned for the x
		// extremes.
		boolean wholeRange = viewportSize <= 0;
		if (wholeRange)
		{
			minX = Double.NaN;
			maxX = Double.NaN;
			for (ChartSeries chartSeries : series)
			{
				for (DataPoint point : chartSeries.getValues())
				{
					minX = Double.isNaN(minX) ? point.getX() : Math.min(minX, point.getX());
					maxX = Double.isNaN(maxX) ? point.getX() : Math.max(maxX, point.getX());
				}
			}
			// No points at all: fall back to 0..1 so the axis still gets labels.
			if (Double.isNaN(minX))
			{
				minX = 0;
				maxX = 1;
			}
		}
		double diffX = maxX - minX;
		// A single point, or points that all share one x, give 0; using 1 keeps the subclasses'
		// divisions by diffX finite.
		if (diffX <= 0)
		{
			diffX = 1;
		}

		// y range: the manual bounds, else the visible data
		List<DataPoint[]> visible = new ArrayList<DataPoint[]>();
		double dataMinY = Double.NaN;
		double dataMaxY = Double.NaN;
		for (ChartSeries chartSeries : series)
		{
			// Only points inside the x range count toward y, so moving the viewport rescales y to
			// what is on screen.
			DataPoint[] points = visiblePoints(chartSeries.getValues(), minX, maxX, wholeRange);
			visible.add(points);
			for (DataPoint point : points)
			{
				dataMinY = Double.isNaN(dataMinY) ? point.getY() : Math.min(dataMinY, point.getY());
				dataMaxY = Double.isNaN(dataMaxY) ? point.getY() : Math.max(dataMaxY, point.getY());
			}
		}
		// Each side falls back on its own, so a manual min can pair with a data max; with no data
		// and no bounds the range is 0..1.
		double minY = !Double.isNaN(manualMinY) ? manualMinY : (Double.isNaN(dataMinY) ? 0 : dataMinY);
		double maxY = !Double.isNaN(manualMaxY) ? manualMaxY : (Double.isNaN(dataMaxY) ? minY + 1 : dataMaxY);
		// Equal or crossed bounds, such as every y at 3, become 3..4, so diffY is never 0.
		if (maxY <= minY)
		{
			maxY = minY + 1;
		}
		double diffY = maxY - minY;

		// graph area, leaving room for the labels
		float top = vPadding + textSize / 2;
		// Leaves room below for the x labels, or only half a text height for the lowest y label
		// when they are hidden.
		float bottom = getHeight() - vPadding - (showHorizontalLabels ? textSize + vPadding : textSize / 2);
		String[] vLabels = verticalLabels;
		if (vLabels == null)
		{
			// One label per two text heights, clamped to 2..5: an area 300 px tall with 30 px text
			// gives 300/60 + 1 = 6, so 5 labels.
			int count = Math.max(2, Math.min(5, (int) ((bottom - top) / (textSize * 2)) + 1));
			vLabels = new String[count];
			for (int i = 0; i < count; i++)
			{
				// Values run top to bottom: with minY 0, maxY 10 and 5 labels they are 10, 7.5, 5,
				// 2.5 and 0.
				vLabels[i] = formatLabel(maxY - diffY * i / (count - 1), false);
			}
		}
		float labelWidth = 0;
		for (String label : vLabels)
		{
			// Fixed labels may hold null entries; they are measured and drawn as empty text.
			labelWidth = Math.max(labelWidth, labelPaint.measureText(label == null ? "" : label));
		}
		// The widest y label gets padding on both sides; if every label is empty, only the outer
		// padding remains.
		float left = hPadding + labelWidth + (labelWidth > 0 ? hPadding : 0);
		float right = getWidth() - hPadding;
		float width = right - left;
		float height = bottom - top;
		// A view too small for the padding and text leaves only the background.
		if (width <= 0 || height <= 0)
		{
			return;
		}

		// horizontal grid lines with the vertical labels
		labelPaint.setTextAlign(Align.RIGHT);
		for (int i = 0; i < vLabels.length; i++)
		{
			// Labels are spread evenly between top and bottom whatever their values; a single
			// label sits on the top line.
			float y = top + (vLabels.length == 1 ? 0 : height * i / (vLabels.length - 1));
			labelPaint.setColor(settings.getGridColor());
			canvas.drawLine(left, y, right, y, labelPaint);
			labelPaint.setColor(textColor);
			// A third of the text size below the line roughly centres the digits on it.
			canvas.drawText(vLabels[i] == null ? "" : vLabels[i], left - hPadding, y + textSize / 3, labelPaint);
		}

		if (showHorizontalLabels)
		{
			drawHorizontalLabels(canvas, left, width, minX, diffX, textSize, textColor);
		}

		canvas.save();
		// The clip keeps points outside the y range, and bars or lines that cross the edges, from
		// painting over the labels; restore lifts it before the legend.
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < series.size(); i++)
		{
			// visible was filled in series order, so index i matches series.get(i).
			DataPoint[] points = visible.get(i);
			// Series with no visible points are skipped, so subclasses always get at least one
			// point.
			if (points.length > 0)
			{
				draw(canvas, points, width, height, top, minX, minY, diffX, diffY, left, series.get(i).getStyle());
			}
		}
		canvas.restore();

		// Drawn after the clip is removed, so it lies on top of the series.
		if (showLegend && !series.isEmpty())
		{
			drawLegend(canvas, right, top, height, textSize, textColor, backgroundColor);
		}
	}

	private void drawHorizontalLabels(Canvas canvas, float left, float width, double minX, double diffX,
			float textSize, int textColor)
	{
		String[] hLabels = horizontalLabels;
		if (hLabels == null)
		{
			// One label per four text heights of width, clamped to 2..5: 600 px wide with 30 px
			// text gives 600/120 + 1 = 6, so 5 labels.
			int count = Math.max(2, Math.min(5, (int) (width / (textSize * 4)) + 1));
			hLabels = new String[count];
			for (int i = 0; i < count; i++)
			{
				// Values run left to right: with minX 0, diffX 1 and 5 labels they are 0, 0.25,
				// 0.5, 0.75 and 1.
				hLabels[i] = formatLabel(minX + diffX * i / (count - 1), true);
			}
		}
		// Raising the baseline by the descent keeps letters that drop below it inside the bottom
		// padding.
		float baseline = getHeight() - settings.getVerticalPadding() - labelPaint.descent();
		labelPaint.setColor(textColor);
		for (int i = 0; i < hLabels.length; i++)
		{
			// The first label starts at the left edge and the last one ends at the right edge.
			if (i == 0)
			{
				labelPaint.setTextAlign(Align.LEFT);
			}
			else if (i == hLabels.length - 1)
			{
				labelPaint.setTextAlign(Align.RIGHT);
			}
			else
			{
				labelPaint.setTextAlign(Align.CENTER);
			}
			// A single label sits at the left edge.
			float x = left + (hLabels.length == 1 ? 0 : width * i / (hLabels.length - 1));
			canvas.drawText(hLabels[i] == null ? "" : hLabels[i], x, baseline, labelPaint);
		}
	}

	/**
	 * A box at the right of the graph with one row per series: a square in the series colour and
	 * its description.
	 */
	private void drawLegend(Canvas canvas, float right, float top, float height, float textSize,
			int textColor, int backgroundColor)
	{
		float hPadding = settings.getHorizontalPadding();
		float vPadding = settings.getVerticalPadding();
		float shapeSize = textSize * 0.6f;
		float rowHeight = textSize * 1.2f;
		float textWidth = 0;
		for (ChartSeries chartSeries : series)
		{
			textWidth = Math.max(textWidth, labelPaint.measureText(description(chartSeries)));
		}
		// Three paddings: left of the square, between the square and the text, and right of the
		// text.
		float legendWidth = hPadding * 3 + shapeSize + textWidth;
		float legendHeight = vPadding * 2 + rowHeight * series.size();
		// The box is right-aligned, one padding inside the graph area's right edge.
		float legendLeft = right - legendWidth - hPadding;
		float legendTop;
		if (legendAlign == LegendAlign.TOP)
		{
			legendTop = top + vPadding;
		}
		else if (legendAlign == LegendAlign.BOTTOM)
		{
			legendTop = top + height - legendHeight - vPadding;
		}
		else
		{
			// MIDDLE centres the box; a legend taller than the area starts above top.
			legendTop = top + (height - legendHeight) / 2;
		}

		labelPaint.setColor(backgroundColor);
		// Half-covering, so lines behind the legend still show through.
		labelPaint.setAlpha(200);
		canvas.drawRect(legendLeft, legendTop, legendLeft + legendWidth, legendTop + legendHeight, labelPaint);

		labelPaint.setTextAlign(Align.LEFT);
		for (int i = 0; i < series.size(); i++)
		{
			float rowTop = legendTop + vPadding + rowHeight * i;
			float shapeTop = rowTop + (rowHeight - shapeSize) / 2;
			// setColor replaces the whole ARGB value, so the squares and the text are opaque again
			// after the box's alpha of 200.
			labelPaint.setColor(series.get(i).getStyle().color);
			canvas.drawRect(legendLeft + hPadding, shapeTop, legendLeft + hPadding + shapeSize,
					shapeTop + shapeSize, labelPaint);
			labelPaint.setColor(textColor);
			canvas.drawText(description(series.get(i)), legendLeft + hPadding * 2 + shapeSize,
					rowTop + rowHeight / 2 + textSize / 3, labelPaint);
		}
	}

	/**
	 * ChartSettings.applyTheme gives the background the text colour, so a background too close to
	 * the text colour is replaced by dark grey behind light text or white behind dark text.
	 */
	private int chartBackgroundColor()
	{
		int background = settings.getBackgroundColor();
		double textLuminance = luminance(settings.getTextColor());
		// A luminance gap under 0.4 counts as too close: black text (0) on a grey of about 0.3
		// gets a white background instead.
		if (Math.abs(luminance(background) - textLuminance) < 0.4)
		{
			return textLuminance > 0.5 ? Color.rgb(33, 33, 33) : Color.WHITE;
		}
		return background;
	}

	private static double luminance(int color)
	{
		// Weighted sum of the channels scaled to 0..1: white gives 1, black 0 and pure red about
		// 0.3.
		return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
	}

	private String formatLabel(double value, boolean isX)
	{
		// A formatter may return null for some values only; those values use numberFormat.
		if (customLabelFormatter != null)
		{
			String label = customLabelFormatter.formatLabel(value, isX);
			if (label != null)
			{
				return label;
			}
		}
		return numberFormat.format(value);
	}

	/**
	 * Lets a series without a description show as an empty legend row instead of failing to
	 * measure.
	 */
	private static String description(ChartSeries chartSeries)
	{
		return chartSeries.getDescription() == null ? "" : chartSeries.getDescription();
	}

	private static DataPoint[] visiblePoints(DataPoint[] values, double minX, double maxX, boolean all)
	{
		if (all)
		{
			// The caller's array is returned as it is; getValues already made it a copy.
			return values;
		}
		List<DataPoint> points = new ArrayList<DataPoint>();
		for (DataPoint point : values)
		{
			// Both ends are inclusive, so a point exactly on a viewport edge is drawn.
			if (point.getX() >= minX && point.getX() <= maxX)
			{
				points.add(point);
			}
		}
		return points.toArray(new DataPoint[points.size()]);
	}
}
