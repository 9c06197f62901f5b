/*
 * Stand-in for the Facebook Audience Network SDK's Ad type, which can't be had here. Ad services
 * are not rebuilt: this package only lets AdsFragment run, and it never has an ad to serve.
 */
package com.facebook.ads;

/**
 * An ad that a listener hears about.
 */
public interface Ad
{
}
