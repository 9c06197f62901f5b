/*
 * Stand-in for the Facebook Audience Network SDK's AdListener, which can't be had here. Ad
 * services are not rebuilt: this package only lets AdsFragment run, and it never has an ad to
 * serve.
 */
package com.facebook.ads;

/**
 * Told how loading an ad ended, and of clicks and impressions.
 */
public interface AdListener
{
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
