/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd, which can't be had here. Ad services
 * are not rebuilt: with no service and no network behind it, loadAd always reports onError, as a
 * service with nothing to serve would, and no ad text or image ever exists.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad for one placement.
 */
public class NativeAd implements Ad
{
	private final Handler handler;
	private AdListener adListener;

	/**
	 * placementId is ignored here; the SDK uses it to choose which ad to request.
	 */
	public NativeAd(Context context, String placementId)
	{
		handler = new Handler(context.getMainLooper());
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * Reports onError on the main thread after this call returns, as a load would.
	 */
	public void loadAd()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adListener != null)
				{
					adListener.onError(NativeAd.this, new AdError("No ad to serve"));
				}
			}
		});
	}

	public void unregisterView()
	{
	}

	/**
	 * Does nothing in this stub; the SDK makes these views open the ad when clicked.
	 */
	public void registerViewForInteraction(View view, List<View> clickableViews)
	{
	}

	public String getAdTitle()
	{
		return null;
	}

	public String getAdSocialContext()
	{
		return null;
	}

	public String getAdBody()
	{
		return null;
	}

	public String getAdCallToAction()
	{
		return null;
	}

	public String getAdIcon()
	{
		return null;
	}

	/**
	 * Leaves the view as it is: there is no image to fetch.
	 */
	public static void downloadAndDisplayImage(String image, ImageView imageView)
	{
	}

	/**
	 * Drops the listener, so a pending report is not delivered.
	 */
	public void destroy()
	{
		adListener = null;
	}
}
