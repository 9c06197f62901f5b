/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which can't be had here. Ad services are
 * not rebuilt: this package only lets AdsFragment run, and it never has an ad to serve.
 */
package com.google.android.gms.ads;

/**
 * Told how loading a banner ended; each event does nothing unless overridden.
 */
public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdLoaded()
	{
	}
}
