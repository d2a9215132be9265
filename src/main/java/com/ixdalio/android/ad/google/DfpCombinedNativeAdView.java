package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.location.Location;

/**
 * The Ad Manager native slot: DfpBannerNativeAdView's ad of the biggest size that fits the slot.
 */
public class DfpCombinedNativeAdView extends DfpBannerNativeAdView {

    public DfpCombinedNativeAdView(Activity activity, String adUnitId, Location location) {
        super(activity, adUnitId, location);
    }
}
