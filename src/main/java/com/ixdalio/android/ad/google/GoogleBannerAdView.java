/*
 * Puts a fixed-size AdMob banner, centered horizontally, into a layout and loads it on demand. The
 * constructor builds the AdView, sets its size from a name through Google.parse along with its
 * unit id, and adds it. It also attaches a listener that counts loads, failures and clicks and
 * forwards results to the listener. load builds a request whose personalization follows the stored
 * privacy settings. destroy detaches and releases the view, then nulls the field, which tells
 * later callbacks, pause and resume that the view is gone.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class GoogleBannerAdView extends BannerAdView {

    private AdView adView;

    private String adUnitId;

    private Location location;

    /**
     * size is a name such as "LEADERBOARD"; unknown names fall back to BANNER.
     */
    public GoogleBannerAdView(Context context, String adUnitId, String size, Location location) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
        }
        this.adUnitId = adUnitId;
        this.location = location;

        init(size);
    }

    @Override
    public String getAdId() {
        return adUnitId;
    }

    private void init(String size) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".init: size=" + size);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);

        adView = new AdView(getContext());
        // Wrap content keeps the view at the ad's size, so centering it horizontally has an
        // effect.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        AdSize adSize = Google.parse(size);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".init: adSize=" + adSize);
        }
        // Size and unit id are both set once here, before any request is made.
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        addView(adView);

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".init: size=" + adSize + " adId=" + adUnitId);
        }

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdLoaded");
                }
                // A callback can still arrive after destroy has nulled adView; the load is still
                // counted, but the listener is not told.
                if (adView == null) {
                    // already destroyed, don't notify the listener
                    Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
                } else {
                    Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(GoogleBannerAdView.this);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", GoogleBannerAdView.this + ".onAdFailedToLoad: errorCode=" + errorCode);
                }
                // The error text becomes an event suffix, for example
                // "admob-banner-failed-network-error".
                String cause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                Analytics.getInstance(getContext()).onEvent("admob-banner-failed-" + cause);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, cause);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("admob-banner-clicked");
            }
        });

    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".destroy: adView=" + adView);
        }
        if (adView != null) {
            // Removing the child takes the ad out of this layout before it is destroyed; nulling
            // adView afterwards makes a second destroy a no-op.
            removeAllViews();

            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }

    @Override
    public void load() {
        // Relies on the adView built in the constructor, so it has to run before destroy; the
        // request is non-personalized when location use is off, whether stored that way or implied
        // by the opt-out flag when nothing is stored.
        PrivacyDao privacyDao = new PrivacyDao(getContext());
        Boolean dbUseLocation = privacyDao.getUseLocation();
        Boolean useLocation = (dbUseLocation == null) ? !privacyDao.getOptOut() : dbUseLocation;

        // Create an ad request.
        AdRequest adRequest = Google.getAdRequest(location, !useLocation);
        adView.loadAd(adRequest);
        Analytics.getInstance(getContext()).onEvent("admob-banner-loading");
    }

    @Override
    public String toString() {
        // Gives short log prefixes such as "GoogleBannerAdView@1b2c3d" that tell instances apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
