/*
 * Wraps one Audience Network interstitial behind the common InterstitialAd interface. load
 * destroys any previous SDK ad and creates a new one. Its listener sets ready, posts analytics
 * events and forwards load results to the shared listener. show displays the ad only once ready is
 * set. destroy releases the SDK ad and clears context and listener, which the callbacks and show
 * check before use.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class FacebookInterstitialAd extends InterstitialAd {

    private String placementId;
    private com.facebook.ads.InterstitialAd interstitialAd;
    private InterstitialAdListener adListener;
    /**
     * Set only by onAdLoaded and cleared by load and destroy. show refuses to display the ad while
     * it is false.
     */
    private boolean ready = false;
    /**
     * Set when show is called before the ad can be shown, and reset once show displays it.
     */
    private boolean doShow = false;

    public FacebookInterstitialAd(Context context, String placementId) {
        super(context);
        this.placementId = placementId;

        // Facebook.initialize sets up the SDK only on its first call, so each instance may call
        // it. The test-device registration below repeats on every construction.
        Facebook.initialize(context);

        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }
    }

    @Override
    public void load() {

        // Each load builds a fresh SDK ad and listener; a previous ad object is destroyed first,
        // and the new one is not showable until it has loaded.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        ready = false;
        interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
        adListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "FacebookInterstitialAd.onError: errorCode=" + adError.getErrorCode() + " errorMessage=" + adError.getErrorMessage());
                // Turns the SDK message into an event suffix: "No fill" becomes "no_fill", giving
                // the event "facebook-interstitial-failed-no_fill".
                String slug = adError.getErrorMessage().toLowerCase().replace(" ", "_");
                // context is null after destroy, so late callbacks skip analytics.
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-failed-" + slug);
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: ad=" + ad);
                // Set before notifying the listener, so a listener that calls show() right away
                // finds the ad ready.
                ready = true;
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-loaded");
                }
                if (listener != null) {
                    if (AdFactory.LOG) Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: triggering listener");
                    listener.onAdLoaded(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-clicked");
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        if (interstitialAd != null) {
            // The load config carries the listener, so callbacks for this request go to the
            // listener built above.
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());
        }
        if (context != null) {
            Analytics.getInstance(context).onEvent("facebook-interstitial-loading");
        }
    }

    @Override
    public void show() {

        if (AdFactory.LOG) Log.d("IDMOBILE", "FacebookInterstitialAd.show: ready=" + ready + " doShow=" + doShow);
        // After destroy, both interstitialAd and context are null, so show only records the
        // request there.
        if (ready && interstitialAd != null && context != null) {
            doShow = false;
            interstitialAd.show();
            Analytics.getInstance(context).onEvent("facebook-interstitial-shown");

        } else {
            doShow = true;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {

        if (AdFactory.LOG) Log.d("IDMOBILE", "FacebookInterstitialAd.destroy");
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        context = null;
        ready = false;
        // Clearing listener and context stops any later SDK callback from reaching the caller or
        // analytics.
        listener = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }
}
