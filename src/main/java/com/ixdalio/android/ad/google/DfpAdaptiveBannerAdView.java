/*
 * Provides a banner view whose lifecycle methods do nothing and whose getAdId and getAdNetwork
 * return null, so callers get no ad, id or network from it.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;

public class DfpAdaptiveBannerAdView extends BannerAdView {

    public DfpAdaptiveBannerAdView(Context context) {
        super(context);
    }

    @Override
    public void load() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return null;
    }
}
