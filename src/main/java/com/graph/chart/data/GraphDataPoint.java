/*
 * An immutable DataPoint whose two doubles are fixed at construction; toString prints them as, for
 * example, (1.0, 2.5).
 */
package com.graph.chart.data;

import com.a.chart.DataPoint;

/**
 * A fixed x/y pair for a chart series.
 */
public class GraphDataPoint implements DataPoint
{
	private final double x;
	private final double y;

	public GraphDataPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX()
	{
		return x;
	}

	@Override
	public double getY()
	{
		return y;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
