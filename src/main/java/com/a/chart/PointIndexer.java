package com.a.chart;

/**
 * Maps a DataPoint to an int index; each implementation decides how the lookup works.
 */
public interface PointIndexer 
{
	int getPointIndex(DataPoint dataPoint);
}
