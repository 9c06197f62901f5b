package com.a.chart;

/**
 * Turns an axis value into the text of its label.
 */
public interface CustomLabelFormatter
{
	/**
	 * @param value the axis value at the label's position
	 * @param isX true for a horizontal (x) label, false for a vertical (y) label
	 * @return the label text, or null to fall back to the default format
	 */
	String formatLabel(double value, boolean isX);
}
