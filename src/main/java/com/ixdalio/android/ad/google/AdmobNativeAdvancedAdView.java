package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;

/**
 * The native slot of the ADMOB_ADVANCED network: an AdMob ad sized to fill the slot, as AdmobBannerNativeAdView
 * does it, reported under its own network.
 */
public class AdmobNativeAdvancedAdView extends AdmobBannerNativeAdView {

    public AdmobNativeAdvancedAdView(Activity activity, String adUnitId, Location location) {
        super(activity, adUnitId, location);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADVANCED;
    }
}
