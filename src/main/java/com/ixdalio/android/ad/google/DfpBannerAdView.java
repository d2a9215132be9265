/*
 * Shows an Ad Manager banner of a fixed size and works through a list of ad unit ids in order. The
 * constructors store the ids and location. init then parses the size, builds one AdListener and
 * calls setupPublisherAdView to create the view for the current index. Nothing loads until load is
 * called. When a request fails and ids remain, the listener advances index, rebuilds the view for
 * the next id and loads again. Only the last failure reaches the shared listener, and analytics
 * names carry the index when there is more than one id.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerAdView extends BannerAdView {

    private static final boolean LOG = AdFactory.LOG;

    private PublisherAdView adView = null;
    private AdSize adSize;
    private AdListener adListener;
    private List<String> adUnitIds = null;
    /**
     * Starts at 0 and grows by one per failed request. Nothing resets it, so once the list runs
     * out, a new load reuses the last id.
     */
    private int index = 0;
    private Location location = null;

    public DfpBannerAdView(Context context, String adUnitId, String size, Location location) {
        super(context);

        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);

        adUnitIds = new ArrayList<>();
        adUnitIds.add(adUnitId);

        this.location = location;

        init(size);
    }

    public DfpBannerAdView(Context context, List<String> adUnitIds, String size, Location location) {
        super(context);

        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitIds=" + adUnitIds);

        // The caller's list is kept by reference, not copied, so later changes to it affect which
        // ids are tried.
        this.adUnitIds = adUnitIds;

        this.location = location;

        init(size);
    }

    @Override
    public String getAdId() {
        if (adUnitIds == null || adUnitIds.size() == 0) {
            return null;
        }
        return adUnitIds.get(index);
    }

    /**
     * Replaces any existing child, destroying it first, with a new PublisherAdView for
     * adUnitIds.get(index) that shares adSize and adListener. It must run before load, which uses
     * adView.
     */
    private void setupPublisherAdView() {

        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: adSize=" + adSize);

        if (getChildCount() > 0) {
            if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: destroying and removing existing PublisherAdView");
            ((PublisherAdView)getChildAt(0)).destroy();
            removeAllViews();
        }
        adView = new PublisherAdView(getContext());
        adView.setId(ViewUtil.generateViewId());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdSizes(adSize);
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: index=" + index + " adUnitId=" + adUnitIds.get(index));
        adView.setAdUnitId(adUnitIds.get(index));
        adView.setAdListener(adListener);

        addView(adView);
    }

    private void init(String size) {

        // adSize must be set and adListener built before setupPublisherAdView, which attaches both
        // to the new view.
        adSize = Google.parse(size);
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + adSize);

        adListener = new AdListener() {

            @Override
            public void onAdLoaded() {

                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: index=" + index + " adUnitId=" + adUnitIds.get(index));

                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: width=" + getWidth() + " height=" + getHeight());

                // With three ids at index 1 the event is "dfp-banner-loaded-#1"; with one id it is
                // plain "dfp-banner-loaded".
                String name = adUnitIds.size() > 1 ? "dfp-banner-loaded-#" + index : "dfp-banner-loaded";
                Analytics.getInstance(getContext()).onEvent(name);
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = Google.getAdmobErrorMessage(errorCode);
                if (LOG) Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: index=" + index + " errorCode=" + errorCode + " message=" + message);

                String name = adUnitIds.size() > 1 ? "dfp-banner-failed-#" + index : "dfp-banner-failed";
                // Spaces become hyphens here. With two ids at index 0, a message "No fill" gives
                // "dfp-banner-failed-#0-no-fill".
                String slug = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                Analytics.getInstance(getContext()).onEvent(name + "-" + slug);

                // Only the last id's failure is reported. With two ids, a failure at index 0 moves
                // to index 1 and loads again, and a failure at index 1 calls onAdFailedToLoad.
                if (index == adUnitIds.size() - 1) {
                    if (LOG) Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: last index reached, listener=" + listener);
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode, message);
                    }

                } else {
                    index++;
                    // Rebuilds the view with the next id before loading, since load uses whatever
                    // view adView holds.
                    setupPublisherAdView();
                    load();
                }
            }

            @Override
            public void onAdOpened() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
            }

            @Override
            public void onAdClosed() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdLeftApplication");
                Analytics.getInstance(getContext()).onEvent("dfp-banner-clicked");
            }
        };

        setupPublisherAdView();
    }

    @Override
    public void destroy() {

        if (adView != null) {
            adView.destroy();
            // With adView null, pause and resume become no-ops.
            adView = null;
            removeAllViews();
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
    public void load() {

        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.load: " + adUnitIds.size() + " ids");

        // set ad request based on location permission
        PrivacyDao privacyDao = new PrivacyDao(getContext());
        // An explicit location setting wins. When it is unset, location is allowed unless the user
        // opted out, and the request gets true when location must not be used.
        Boolean allowsUsingLocation = privacyDao.getUseLocation();
        if (allowsUsingLocation == null) {
            allowsUsingLocation = !privacyDao.getOptOut();
        }
        PublisherAdRequest adRequest = Google.getPublisherAdRequest(location, !allowsUsingLocation);

        // adView is the view that setupPublisherAdView built for the current index.
        adView.loadAd(adRequest);

        String name = adUnitIds.size() > 1 ? "dfp-banner-loading-#" + index : "dfp-banner-loading";
        Analytics.getInstance(getContext()).onEvent(name);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);

        super.onSizeChanged(w, h, oldw, oldh);

        if (h > 0 && w > 0) {

            // convert pixels to dpi
            int widthDp = (int) Math.round((double) w / getResources().getDisplayMetrics().density);
            // Only logs the size in rounded dp: 1080 px at density 2.625 is 411.43, giving 411 dp.
            // The ad size was fixed in init, so size changes never trigger a load here.
            int heightDp = (int) Math.round((double) h / getResources().getDisplayMetrics().density);
            if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.onSizeChanged: dpi, width=" + widthDp + " height=" + heightDp);
        }

    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }
}
