// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.InterstitialAd (full-screen ad). Loading
// succeeds from the main looper (see AudienceNetworkAds); show() displays and dismisses the ad at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {}

    public LoadAdConfig<InterstitialAdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        listener = config.listener;
        AudienceNetworkAds.load(this, listener, new Runnable() {
            @Override
            public void run() { loaded = true; }
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
