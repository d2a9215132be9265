/*
 * Loads and shows a full-screen DFP interstitial on request. load creates a fresh
 * PublisherInterstitialAd on each call and builds a request whose personalization follows the
 * stored privacy settings. It also attaches a listener that reports loads, failures, openings and
 * clicks to analytics and forwards load results to the listener. The caller drives the order:
 * load, wait for onAdLoaded, then show; destroy drops the reference, so show does nothing
 * afterwards.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * pause and resume do nothing here; only load, show and destroy act on the interstitial.
 */
public class DfpInterstitialAd extends InterstitialAd {

    /**
     * Null until load runs, and null again after destroy; show checks this before use.
     */
    private PublisherInterstitialAd interstitial = null;
    private String adUnitId;
    /**
     * May be null; it reaches the request only when ads may be personalized.
     */
    private Location location;

    public DfpInterstitialAd(Context context, String adUnitId, Location location) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpInterstitialAd.new: adUnitId=" + adUnitId);
        }
        this.adUnitId = adUnitId;
        this.location = location;
    }

    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpInterstitialAd.load");
        }

        // Create the interstitial.
        interstitial = new PublisherInterstitialAd(context);
        // Each load replaces any earlier interstitial, so the previous one and its listener are no
        // longer reachable through this object.
        interstitial.setAdUnitId(adUnitId);

        PrivacyDao privacyDao = new PrivacyDao(context);
        Boolean dbUseLocation = privacyDao.getUseLocation();
        // With no stored choice, the opt-out flag decides: opted out means no location and a
        // non-personalized request.
        Boolean useLocation = (dbUseLocation == null) ? !privacyDao.getOptOut() : dbUseLocation;

        PublisherAdRequest adRequest = Google.getPublisherAdRequest(location, !useLocation);

        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener=" + listener);
                }

                Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
                if (listener != null) {
                    listener.onAdLoaded(DfpInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error text becomes an event suffix, so a no-fill error logs
                // "dfp-interstitial-failed-no-fill".
                String cause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode + " cause=" + cause);
                }
                Analytics.getInstance(context).onEvent("dfp-interstitial-failed-" + cause);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, cause);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdOpened");
                }
                // Opening the ad is what counts as shown; the "showing" event in show is logged
                // separately when show is called.
                Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLeftApplication");
                }
                // Leaving the app is counted as a click.
                Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
            }

        });

        interstitial.loadAd(adRequest);

        Analytics.getInstance(context).onEvent("dfp-interstitial-loading");
    }

    @Override
    public void show() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpInterstitialAd.show: interstitial=" + interstitial + " isLoaded=" + ((interstitial != null) && interstitial.isLoaded()));
        }
        // Calling show before the load finishes, or after destroy, is silently ignored and logs no
        // event.
        if ((interstitial != null) && (interstitial.isLoaded())) {
            interstitial.show();
            Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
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
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpInterstitialAd.destroy");
        }
        // Only the reference is cleared, which turns later show calls into no-ops.
        interstitial = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

}
