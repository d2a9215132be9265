package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;

/**
 * Amazon banner slot. The app holds no Amazon ads SDK, so no Amazon ad can be served: load() reports a failed
 * load, from the main looper as an SDK would, and a cascade moves on to its next network.
 */
public class AmazonBannerAdView extends BannerAdView {

    private String appKey;

    public AmazonBannerAdView(Activity activity, String appKey, String size) {
        super(activity);
        this.appKey = appKey;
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

    @Override
    public String getAdId() {
        return appKey;
    }
}
