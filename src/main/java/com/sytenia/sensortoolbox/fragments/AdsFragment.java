/*
 * Shows one advertisement, trying a native ad first and falling back to a banner. onCreateView
 * shows a progress bar and starts loading a NativeAd. On success the listener inflates
 * native_ad_layout into the container, fills its title, social context, body, call-to-action,
 * icon, media and AdChoices views, and registers the title and button for clicks. On a native
 * error the banner is made visible and loaded, and if that also fails the progress bar gives way
 * to a text label. onDestroy releases both ads.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sytenia.sensortoolbox.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AdsFragment extends Fragment {
    public Context context;
    public AdView bannerView;
    public TextView adsLabel;
    public ProgressBar progressBar;


    private String placementId = "YOUR_PLACEMENT_ID";
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_advt, container, false);
        // Kept for the native ad callback, which inflates its layout from this context.
        context = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        adsLabel = (TextView) rootView.findViewById(R.id.ads_textview);
        // Sets the starting state: the fallback label stays hidden and the progress bar shows
        // until an ad loads or both ads fail.
        adsLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        bannerView = (AdView) rootView.findViewById(R.id.adViewbanner);

        // Instantiate a NativeAd object.
        loadNativeAd();
        return rootView;
    }

    private void loadNativeAd(){
        nativeAd = new NativeAd(getContext(), placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Fall back to the banner ad
                bannerView.setVisibility(View.VISIBLE);
                // The listener is attached before loadAd so that the banner's load result reaches
                // it.
                bannerView.setAdListener(bannerListener);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                // Start loading the ad.
                bannerView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // nativeAd is the object that has just loaded, and unregisterView clears any
                // earlier view registration before registerViewForInteraction is called below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                // Hide progress bar
                progressBar.setVisibility(View.GONE);

                // Create native UI using the ad metadata.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated against adContainer for its layout params but not attached, then added
                // explicitly on the next line.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                adContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registers the whole container with the ad, with only the title and the button as
                // clickable views.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Used only by the native ad's onError path, and created with the fragment so it exists before
     * that callback fires.
     */
    AdListener bannerListener = new AdListener() {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Both ads have failed at this point, so the banner space is removed and the text
            // label is shown in its place.
            bannerView.setVisibility(View.GONE);
            adsLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded() {
            // The banner was already made visible in onError, so only the progress bar needs
            // hiding.
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    public void onDestroy() {
        // Each ad is released only if it was created, so a fragment whose view was never built
        // skips both calls.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if(bannerView != null){
            bannerView.destroy();
        }
        super.onDestroy();
    }
}
