package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;

/**
 * Amazon interstitial. The app holds no Amazon ads SDK: load() reports a failed load (see AmazonBannerAdView) and
 * there is never anything to show.
 */
public class AmazonInterstitialAd extends InterstitialAd {

    public AmazonInterstitialAd(Activity activity, String appKey) {
        super(activity);
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no Amazon ads SDK");
                }
            }
        });
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.AMAZON;
    }
}
