package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * Manages a NativeAdView composed of an inner NativeAdView and a cascade system, as ComboBannerAdView does for
 * banners. Like every native view it starts by itself: the inner view of the first network is added at once and
 * loads when laid out; when it fails, the view of the next network replaces it.
 */
public class ComboNativeAdView extends NativeAdView {

    private AdFactory factory = null;

    private List<AdNetwork> cascade = null;

    private Activity activity = null;

    private NativeAdView innerView = null;

    private AdNetwork currentNetwork = null;

    private int currentCascadeIndex = -1;

    private Location location = null;

    private String language = null;

    private AdListener fallbackListener = null;

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location,
                             String language, String countryIso2, String cityName) {
        this(activity, factory, cascade, location, language, countryIso2, cityName, 0, -1);
    }

    /**
     * Country, city and position in the day are targeting hints for networks that take keywords; none of the
     * networks served here does. The cascade is filtered by the factory down to the networks implemented for
     * natives (NONE is kept).
     */
    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location,
                             String language, String countryIso2, String cityName, int positionInDay, int index) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;

        fallbackListener = new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onAdLoaded(ComboNativeAdView.this);
                }
            }

            @Override
            public void onAdEnded(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdSkipped(Ad ad) {
                // Nothing to do !
            }

            @Override
            public void onAdFailedToLoad(int error, String message) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.onAdFailedToLoad: code=" + error + " message=" + message + " currentCascadeIndex=" + currentCascadeIndex);
                if (cascade != null) {
                    if (currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        setNewInnerView();
                    } else {
                        Analytics.getInstance(getContext()).onEvent("combo-native-failed");
                    }
                }
            }
        };

        currentNetwork = getNextAdNetwork();
        setNewInnerView();
    }

    /**
     * As in ComboBannerAdView: advances through the cascade but stops at the last entry; null for no cascade.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0) {
            return null;
        }
        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }
        return cascade.get(currentCascadeIndex);
    }

    /**
     * The old inner view is destroyed and detached before the view of the current network is added. The factory
     * has no view for NONE: that ends the cascade with no inner view.
     */
    private void setNewInnerView() {
        if (innerView != null) {
            innerView.destroy();
            removeAllViews();
        }
        innerView = factory.getNewNativeAdView(activity, currentNetwork, true, null, location, language, fallbackListener);
        if (innerView == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
            }
        } else {
            addView(innerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        if (innerView == null) {
            return AdNetwork.COMBO;
        }
        return innerView.getAdNetwork();
    }

    @Override
    public void pause() {
        if (innerView != null) {
            innerView.pause();
        }
    }

    @Override
    public void resume() {
        if (innerView != null) {
            innerView.resume();
        }
    }

    @Override
    public void destroy() {
        if (innerView != null) {
            innerView.destroy();
            removeAllViews();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerView = null;
        currentNetwork = null;
        currentCascadeIndex = -1;
        location = null;
        fallbackListener = null;
    }
}
