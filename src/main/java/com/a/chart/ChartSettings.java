/*
 * Holds the layout, colour and scroll options that a chart reads when it draws. The constructor
 * fills in fixed defaults through resetDefaults. applyTheme can then replace the text and
 * background colours from the current theme. The other options are read through getters; in this
 * class only graph height, the colours and the scroll direction have setters. The nested
 * ScrollDirection answers whether each axis may scroll.
 */
package com.a.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.ContextThemeWrapper;

public class ChartSettings
{
	private int horizontalPadding;
	private int verticalPadding;
	private int gridColor;
	private int textColor;
	private int backgroundColor;
	private int maxValue;
	private int minValue;
	private int graphHeight;
	private int offset;
	private int spacing;
	private float labelTextSize;
	private Align textAlign;
	/**
	 * Starts at BOTH, so both axes scroll until setScrollDirection changes it.
	 */
	private ScrollDirection scrollDirection = ScrollDirection.BOTH;

	public enum ScrollDirection
	{
		BOTH, VERTICAL, HORIZONTAL, NONE;
		
		/**
		 * Returns true only for BOTH and HORIZONTAL; VERTICAL and NONE give false.
		 */
		public boolean canScrollHorizontally()
		{
			if (this == BOTH || (this == HORIZONTAL && this!= NONE))
		    {
		        return true;
		    }
		    else
		    {
		        return false;
		    }
		}
		
		/**
		 * Returns true only for BOTH and VERTICAL; HORIZONTAL and NONE give false.
		 */
		public boolean canScrollVertically()
		{
			if (this == BOTH || (this == VERTICAL && this!= NONE))
		    {
		        return true;
		    }
		    else
		    {
		        return false;
		    }
		}
	}

	public ChartSettings()
	{
		this.resetDefaults();
	}

	/**
	 * maxValue, minValue and spacing are not assigned here or anywhere else in this class, so
	 * their getters return the int default 0.
	 */
	private void resetDefaults()
	{
		textColor = Color.WHITE;
		backgroundColor = Color.WHITE;
		gridColor = Color.DKGRAY;
		labelTextSize = 30;
		graphHeight = 120;
		horizontalPadding = 10;
		verticalPadding = 10;
		offset = 0;
		textAlign = Align.LEFT;
	}

	public int getGridColor()
	{
		return gridColor;
	}
	
	public void setBackgroundColor(int backgroundColor) 
	{
		this.backgroundColor = backgroundColor;
	}
	
	public void applyTheme(Context context)
	{
		// Only a ContextThemeWrapper exposes getTheme here; any other Context leaves both colours
		// as they were.
		if (context instanceof ContextThemeWrapper)
		{
			TypedArray typedArray = ((ContextThemeWrapper) context).getTheme()
					.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
			// Falls back to the current text colour when the theme has no textColorPrimary, so the
			// colours keep that value in that case.
			int themeTextColor = typedArray.getColor(0, getTextColor());

			// recycle hands the TypedArray back to the system, so it must come after the colour
			// has been read.
			typedArray.recycle();

			setTextColor(themeTextColor);
			setBackgroundColor(themeTextColor);
		}
	}

    public void setScrollDirection(ScrollDirection scrollDirection)
    {
        this.scrollDirection = scrollDirection;
    }

    public ScrollDirection getScrollDirection()
    {
        return scrollDirection;
    }

	public void setGraphHeight(int height)
	{
		this.graphHeight = height;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setTextColor(int textColor) 
	{
		this.textColor = textColor;
	}

	public int getHorizontalPadding() 
	{
		return horizontalPadding;
	}

	public int getVerticalPadding() 
	{
		return verticalPadding;
	}

	public int getGraphHeight() 
	{
		return graphHeight;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getMinValue() 
	{
		return minValue;
	}

	public int getMaxValue() 
	{
		return maxValue;
	}

	public float getLabelTextSize() 
	{
		return labelTextSize;
	}

	public Align getTextAlign() 
	{
		return textAlign;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public int getSpacing()
	{
		return spacing;
	}
}
