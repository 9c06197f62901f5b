/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which can't be had here. Ad services are not
 * rebuilt: this package only lets AdsFragment run, and it never has an ad to serve.
 */
package com.google.android.gms.ads;

/**
 * A request for one ad, made by its Builder.
 */
public class AdRequest
{
	/**
	 * The error code a load reports when there is no ad to serve.
	 */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
