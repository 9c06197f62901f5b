/*
 * Stand-in for the Facebook Audience Network SDK's MediaView, which can't be had here: a plain
 * view that native_ad_layout can hold. Ad services are not rebuilt.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a native ad's cover image; there is none to show here.
 */
public class MediaView extends View
{
	public MediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Does nothing in this stub; the SDK's MediaView shows the ad's cover image or video.
	 */
	public void setNativeAd(NativeAd nativeAd)
	{
	}
}
