package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * Manages an InterstitialAd composed of an inner InterstitialAd and a cascade system, as ComboBannerAdView does
 * for banners: when the inner ad fails to load, the next network of the cascade is tried. The listener hears of
 * the first ad loaded, or of the failure that ends the cascade.
 */
public class ComboInterstitialAd extends InterstitialAd {

    private AdFactory factory = null;

    private List<AdNetwork> cascade = null;

    private Activity activity = null;

    private InterstitialAd innerAd = null;

    private AdNetwork currentNetwork = null;

    private int currentCascadeIndex = -1;

    private Location location = null;

    private String language = null;

    private AdListener fallbackListener = null;

    /**
     * The cascade is filtered by the factory down to the networks implemented for interstitials (NONE is kept).
     */
    public ComboInterstitialAd(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboInterstitialAd.new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
    }

    /**
     * As in ComboBannerAdView: advances through the cascade but stops at the last entry; null for no cascade.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0) {
            return null;
        }
        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }
        return cascade.get(currentCascadeIndex);
    }

    @Override
    public void load() {
        fallbackListener = new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onAdLoaded(ComboInterstitialAd.this);
                }
            }

            @Override
            public void onAdEnded(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdSkipped(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdFailedToLoad(int error, String message) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: code=" + error + " message=" + message + " currentCascadeIndex=" + currentCascadeIndex);
                if (cascade != null && currentCascadeIndex < cascade.size() - 1) {
                    currentNetwork = getNextAdNetwork();
                    setNewInnerAd();
                } else {
                    Analytics.getInstance(context).onEvent("combo-interstitial-failed");
                    if (listener != null) {
                        listener.onAdFailedToLoad(error, message);
                    }
                }
            }
        };

        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }
        setNewInnerAd();
    }

    /**
     * The previous inner ad is destroyed before a new one is created for the current network. NONE, or a network
     * the factory has no interstitial for, ends the cascade (the factory has no id for NONE and must not be asked).
     */
    private void setNewInnerAd() {
        if (innerAd != null) {
            innerAd.destroy();
        }
        innerAd = (currentNetwork == null || currentNetwork == AdNetwork.NONE) ? null
                : factory.getNewInterstital(activity, currentNetwork, true, location, null, language, fallbackListener);
        if (innerAd == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "no interstitial for network " + currentNetwork);
            }
        } else {
            innerAd.load();
        }
    }

    @Override
    public void show() {
        if (innerAd != null) {
            innerAd.show();
        }
    }

    @Override
    public void pause() {
        if (innerAd != null) {
            innerAd.pause();
        }
    }

    @Override
    public void resume() {
        if (innerAd != null) {
            innerAd.resume();
        }
    }

    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.destroy();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerAd = null;
        currentNetwork = null;
        currentCascadeIndex = -1;
        location = null;
        fallbackListener = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        if (innerAd == null) {
            return AdNetwork.COMBO;
        }
        return innerAd.getAdNetwork();
    }
}
