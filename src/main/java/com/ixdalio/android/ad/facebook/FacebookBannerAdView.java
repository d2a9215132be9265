/*
 * Wraps an Audience Network AdView in a layout that centres it horizontally. The constructor
 * initializes the SDK, builds the view for the placement and size, and adds it at once. load()
 * then requests an ad with a listener that logs analytics events and relays success or failure to
 * this view's AdListener. pause and resume do nothing, and destroy() detaches and releases the SDK
 * view.
 */
package com.ixdalio.android.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * Audience Network banner; the size name goes through Facebook.parseFacebook.
 */
public class FacebookBannerAdView extends BannerAdView {

    private AdView adView;
    private String placementId;

    public FacebookBannerAdView(Activity activity, String placementId, String size) {
        super(activity);
        if (AdFactory.LOG) Log.i("IDMOBILE", "FacebookBannerAdView.new: placementId=" + placementId + " size=" + size);
        this.placementId = placementId;
        Facebook.initialize(activity);
        setGravity(Gravity.CENTER_HORIZONTAL);
        adView = new AdView(activity, placementId, Facebook.parseFacebook(size));
        addView(adView);
    }

    @Override
    public void load() {
        // The callbacks are attached to this load request through its config, so each load() call
        // registers its own listener.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "FacebookBannerAdView.onError: errorCode=" + adError.getErrorCode() + " errorMessage=" + adError.getErrorMessage());
                // The event name is built from the lowercased error message with every space
                // turned into an underscore, e.g. "No fill" gives
                // "facebook-banner-failed-no_fill".
                Analytics.getInstance(getContext()).onEvent("facebook-banner-failed-" + adError.getErrorMessage().toLowerCase().replace(" ", "_"));
                if (listener != null) {
                    // The SDK's code and message pass through unchanged; a cascade listener like
                    // the combo ads' reacts to this by trying its next network.
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Analytics.getInstance(getContext()).onEvent("facebook-banner-loaded");
                if (listener != null) {
                    // The wrapper is reported, not the SDK ad, so listeners receive this app's Ad
                    // type.
                    listener.onAdLoaded(FacebookBannerAdView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.getInstance(getContext()).onEvent("facebook-banner-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
        // Logged as soon as the request is issued; the loaded or failed event follows later from
        // the callbacks.
        Analytics.getInstance(getContext()).onEvent("facebook-banner-loading");
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (adView != null) {
            removeAllViews();
            // Child views are removed first, then the SDK view is released; nulling it makes a
            // second destroy() do nothing.
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public String getAdId() {
        return placementId;
    }
}
