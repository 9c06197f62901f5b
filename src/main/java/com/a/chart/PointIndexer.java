package com.a.chart;

/**
 * Gives each DataPoint its own colour; each implementation decides how the colour is chosen.
 */
public interface PointIndexer 
{
	int getPointColor(DataPoint dataPoint);
}
