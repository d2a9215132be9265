/*
 * Shows an AdMob banner sized to fill the space this view is given. The constructor builds the
 * AdView and wires an AdListener that posts analytics events and forwards load results to the
 * shared listener. It also makes the view fill its parent with a 250 dp minimum height. No request
 * is sent until the first onSizeChanged with a positive width and height. That call converts the
 * size to dp, picks the biggest fitting ad size through Google.getBiggestSize, builds a request
 * that follows the user's location choice, and loads once. destroy releases the AdView, which also
 * stops any later load.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class AdmobBannerNativeAdView extends NativeAdView {

    private AdView adView = null;
    private String adUnitId = null;
    /**
     * Non-null once a request has been sent; onSizeChanged uses it as a sent-once flag.
     */
    private AdRequest adRequest = null;
    private AdSize adSize = null;
    private Location location;

    public AdmobBannerNativeAdView(Context context, String adUnitId, Location location) {
        super(context);

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView: new instance: adUnitId=" + adUnitId);

        this.adUnitId = adUnitId;
        this.location = location;

        adView = new AdView(getContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AdmobBannerNativeAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
                // Lowercases the message and swaps spaces for underscores, so "No fill" gives the
                // event "admob-native-failed-no_fill".
                String slug = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("admob-native-failed-" + slug);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdOpened");
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdLeftApplication");
                // Leaving the app is counted as a click.
                Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
            }
        });
        adView.setAdUnitId(adUnitId);

        // Filling the parent lets onSizeChanged see the whole space the ad can use, and that space
        // decides the ad size.
        setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        addView(adView);
        // 250 dp in pixels: at density 2.0 this is 500 px, and at 2.625 it is 656 px (656.25
        // rounded).
        setMinimumHeight((int) Math.round(250.0 * getResources().getDisplayMetrics().density));
        if (AdFactory.LOG) Log.v("IDMOBILE", "AdmobBannerNativeAdView.init: width=" + getWidth() + " height=" + getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);

        if (h > 0 && w > 0) {

            // adRequest is set only after a request is sent, so later size changes never reload or
            // resize the ad; a destroyed view has no ad view to load.
            if (adRequest == null && adView != null) {

                // convert pixels to dpi
                int widthDp = (int) Math.floor((double) w / getResources().getDisplayMetrics().density);
                // Both conversions floor, so the dp size never exceeds the real space. For
                // example, 1081 px at density 3.0 is 360.33, giving 360 dp.
                int heightDp = (int) Math.floor((double) h / getResources().getDisplayMetrics().density);
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: dpi, width=" + widthDp + " height=" + heightDp);

                // get right ad size
                adSize = Google.getBiggestSize(widthDp, heightDp);
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: adSize=" + adSize);

                // set ad size
                if (adSize == null) {
                    // A null size means no ad size fits. The failure goes to the listener with
                    // code 0 and adRequest stays null, so a later size change can still try again.
                    Analytics.getInstance(getContext()).onEvent("admob-native-failed-toosmall");
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no size resolved for " + widthDp + "x" + heightDp);
                    }
                } else {
                    adView.setAdSize(adSize);

                    // set ad request based on location permission
                    PrivacyDao privacyDao = new PrivacyDao(getContext());
                    // An explicit location setting wins. When it is unset, location is allowed
                    // unless the user opted out.
                    Boolean allowsUsingLocation = privacyDao.getUseLocation();
                    if (allowsUsingLocation == null) {
                        allowsUsingLocation = !privacyDao.getOptOut();
                    }
                    // The second argument is true when location must not be used. Storing the
                    // request here blocks any further load from onSizeChanged.
                    adRequest = Google.getAdRequest(location, !allowsUsingLocation);
                    adView.loadAd(adRequest);
                    Analytics.getInstance(getContext()).onEvent("admob-native-loading");
                }
            }
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            // Nulling adView makes pause and resume no-ops and keeps onSizeChanged from loading.
            adView = null;
        }
        // The ad view is gone, so clearing the request sends no new one on a later onSizeChanged.
        if (adRequest != null) {
            adRequest = null;
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }
}
