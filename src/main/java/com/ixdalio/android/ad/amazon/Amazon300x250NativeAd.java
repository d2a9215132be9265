package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;

/**
 * Amazon 300x250 ad in a native slot. The app holds no Amazon ads SDK: like the other native views it starts
 * loading by itself, and the load fails (see AmazonBannerAdView).
 */
public class Amazon300x250NativeAd extends NativeAdView {

    public Amazon300x250NativeAd(Activity activity, String appKey) {
        super(activity);
        // The listener is set after construction; the post runs after that.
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
}
