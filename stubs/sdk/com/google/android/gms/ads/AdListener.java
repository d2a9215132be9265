// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.AdListener (callbacks of an ad).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
