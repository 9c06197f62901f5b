/*
 * Lets GraphSeries and its subclasses read a point's coordinates whatever the point's class.
 */
package com.a.chart;

/**
 * One point of a chart series, read through its x and y values.
 */
public interface DataPoint
{
	double getX();

	double getY();
}
