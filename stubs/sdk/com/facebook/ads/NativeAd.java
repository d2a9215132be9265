// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.NativeAd (an ad the app lays out itself).
// It loads from the main looper (see AudienceNetworkAds); its texts name the network, as a placeholder.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    private final String placementId;
    private boolean loaded;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }

    public LoadAdConfig<NativeAdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        AudienceNetworkAds.load(this, config.listener, new Runnable() {
            @Override
            public void run() { loaded = true; }
        });
    }

    public String getAdvertiserName() { return loaded ? "Audience Network" : null; }
    public String getAdBodyText() { return loaded ? "Placeholder ad, placement " + placementId : null; }

    @Override
    public void destroy() { loaded = false; }
}
