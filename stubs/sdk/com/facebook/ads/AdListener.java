// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.AdListener (callbacks of an ad).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
}
