/*
 * Provides a banner view whose lifecycle methods all do nothing, so it never requests or shows an
 * ad.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;

public class AdmobAdaptiveBannerAdView extends BannerAdView {

    public AdmobAdaptiveBannerAdView(Context context) {
        super(context);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load() {
    }

    /**
     * Both getters here return null, so callers must handle a missing network and ad id.
     */
    @Override
    public AdNetwork getAdNetwork() {
        return null;
    }

    @Override
    public String getAdId() {
        return null;
    }
}
