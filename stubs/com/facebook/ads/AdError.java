/*
 * Stand-in for the Facebook Audience Network SDK's AdError, which can't be had here. Ad services
 * are not rebuilt: this package only lets AdsFragment run, and it never has an ad to serve.
 */
package com.facebook.ads;

/**
 * Why an ad could not be loaded.
 */
public class AdError
{
	private final String message;

	public AdError(String message)
	{
		this.message = message;
	}

	@Override
	public String toString()
	{
		return message;
	}
}
