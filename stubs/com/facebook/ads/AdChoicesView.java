/*
 * Stand-in for the Facebook Audience Network SDK's AdChoicesView, which can't be had here: a plain
 * view. Ad services are not rebuilt.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdChoices mark of a native ad.
 */
public class AdChoicesView extends View
{
	/**
	 * nativeAd and expandable are ignored here; the SDK's view shows the ad's AdChoices icon.
	 */
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable)
	{
		super(context);
	}
}
