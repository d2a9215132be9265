// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.AdView (AdMob banner; see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) { super(context, "AdMob"); }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void loadAd(AdRequest request) { load(); }
}
