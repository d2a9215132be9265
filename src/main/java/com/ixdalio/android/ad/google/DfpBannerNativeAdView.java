/*
 * Wraps a DFP publisher banner in a layout that fills its parent, and asks for an ad only once the
 * layout has a real size. init builds the PublisherAdView, adds it centered, and attaches a
 * listener that sends load results to analytics and to the listener. onSizeChanged then converts
 * the pixel size to dp, picks the largest fitting size through Google.getBiggestSize, and builds
 * and loads one request whose personalization follows the stored privacy settings. The adRequest
 * field also serves as the "already requested" flag, so later resizes do not reload. pause, resume
 * and destroy pass through to the wrapped view.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * A {@link NativeAdView} that takes a size to request big enough ads.
 *
 */
public class DfpBannerNativeAdView extends NativeAdView {

    /**
     * Ad unit handed to the wrapped view only when the first usable size arrives, not at
     * construction.
     */
    private String adUnitId;
    private PublisherAdView adView = null;
    /**
     * Set once a request has been built in onSizeChanged; while it is null, each size change with
     * positive width and height tries again.
     */
    private PublisherAdRequest adRequest = null;
    /**
     * Largest fixed size chosen for the measured area, or null when nothing fits.
     */
    private AdSize adSize;
    /**
     * May be null; it reaches the request only when personalized ads are allowed.
     */
    private Location location;

    public DfpBannerNativeAdView(Context context, String adUnitId,
                                 Location location) {
        super(context);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId=" + adUnitId);
        }
        this.adUnitId = adUnitId;
        this.location = location;
        // The ad view must exist before any layout pass, since onSizeChanged uses adView directly.
        init();
    }

    private void init() {
        adView = new PublisherAdView(getContext());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Pixels divided by density give dp; here the result is used only for the log
                // line.
                double scale = getResources().getDisplayMetrics().density;
                int w = (int)Math.round(adView.getWidth() / scale);
                int h = (int)Math.round(adView.getHeight() / scale);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width=" + w + " height=" + h);
                }

                Analytics.getInstance(getContext()).onEvent("dfp-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerNativeAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Turns the error text into an event suffix, so a no-fill error gives "no-fill"
                // and the event "dfp-native-failed-no-fill".
                String cause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode + " cause=" + cause);
                }
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed-" + cause);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, cause);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLeftApplication");
                }
                // Leaving the app is counted as a click.
                Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
            }

        });
        // Both the ad view and this container fill the parent, so onSizeChanged reports the whole
        // space the host gives and the chosen size can be as big as that space allows.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        addView(adView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes show up during early layout and are ignored; once adRequest is set, no later
        // resize triggers another request.
        if ((h > 0) && (w > 0) && (adRequest == null)) {
            double scale = getResources().getDisplayMetrics().density;
            // For example 1080 by 1920 px at density 3.0 gives 360 by 640 dp, for which
            // getBiggestSize picks 300x600.
            int width = (int)Math.round(w / scale);
            int height = (int)Math.round(h / scale);
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }
            adSize = Google.getBiggestSize(width, height);
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: adSize=" + adSize);
            }
            // Nothing fits, for example at 200 by 40 dp; adRequest stays null, so a later, larger
            // size can still trigger a load.
            if (adSize == null) {
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed-toosmall");

                // Code 0 here is not a library error code; the reason text carries the dp size
                // instead.
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no size resolved for " + width + "x" + height);
                }
            } else {
                try {
                    adView.setAdUnitId(adUnitId);
                    adView.setAdSizes(adSize);

                    PrivacyDao privacyDao = new PrivacyDao(getContext());
                    Boolean dbUseLocation = privacyDao.getUseLocation();
                    // A stored location choice wins; without one, location is used unless the user
                    // opted out, and the request is non-personalized exactly when location is not
                    // used.
                    Boolean useLocation = (dbUseLocation == null) ? !privacyDao.getOptOut() : dbUseLocation;
                    adRequest = Google.getPublisherAdRequest(location, !useLocation);
                    adView.loadAd(adRequest);

                    Analytics.getInstance(getContext()).onEvent("dfp-native-loading");
                } catch (IllegalStateException e) {
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: IllegalStateException setting adUnitId", e);
                    }

                    Analytics.getInstance(getContext()).onEvent("dfp-native-failed-exception");

                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "IllegalStateException setting adUnitId, adUnitId=" + adUnitId);
                    }
                }
            }
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.destroy");
        }
        if (adView != null) {
            adView.destroy();
        }
        // Clearing adRequest resets the flag that onSizeChanged checks.
        if (adRequest != null) {
            adRequest = null;
        }
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.resume");
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.pause");
        }
        if (adView != null) {
            adView.pause();
        }
    }

}
