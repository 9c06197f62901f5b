/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which can't be had here: a plain view that
 * fragment_advt can hold. Ad services are not rebuilt: with no service and no network behind it,
 * loadAd always reports onAdFailedToLoad, as a service with nothing to serve would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner ad view.
 */
public class AdView extends View
{
	private final Handler handler;
	private AdListener adListener;

	/**
	 * attrs only reach View here; the SDK's AdView also reads adSize and adUnitId from them.
	 */
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new Handler(context.getMainLooper());
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * Reports onAdFailedToLoad on the main thread after this call returns, as a load would.
	 */
	public void loadAd(AdRequest adRequest)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adListener != null)
				{
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/**
	 * Drops the listener, so a pending report is not delivered.
	 */
	public void destroy()
	{
		adListener = null;
	}
}
