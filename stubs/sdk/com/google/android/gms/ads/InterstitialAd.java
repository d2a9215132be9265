// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.InterstitialAd (full-screen ad). Loading
// succeeds from the main looper (unless MobileAds.TEST_NO_FILL); show() opens and closes the ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;
    private String adUnitId;
    private boolean loaded;

    /**
     * The context is unused, unlike in the SDK.
     */
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * The request is ignored, while the SDK sends it with the ad call.
     */
    public void loadAd(AdRequest request) { load(); }

    protected void load() {
        if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !MobileAds.TEST_NO_FILL;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(); else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
