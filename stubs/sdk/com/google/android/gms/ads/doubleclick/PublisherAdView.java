// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.doubleclick.PublisherAdView (Ad Manager
// banner; see BaseAdView). Of several sizes, the first is served.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) { super(context, "Ad Manager"); }

    public void setAdSizes(AdSize... adSizes) { adSize = adSizes[0]; }

    public void loadAd(PublisherAdRequest request) { load(); }
}
