/*
 * Wraps an Audience Network NativeAd. The constructor initializes the SDK and starts loading at
 * once, since native slots load by themselves. When the ad arrives, the chosen layout is inflated,
 * its title and body TextViews get the advertiser name and body text, the view is added and the
 * listener is told. Failures reach the listener with the SDK's code and message, and analytics
 * events mark loading, loaded, failed and clicked. The layout and text colour are read only inside
 * the load callback, so changing them after the ad has loaded has no effect.
 */
package com.ixdalio.android.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * Audience Network native ad, loaded at once and laid out in the layout given by setLayoutResourceId, whose
 * native_ad_title and native_ad_body TextViews get the ad's texts.
 */
public class FacebookNativeAdView extends NativeAdView {

    private NativeAd nativeAd;
    /**
     * Default layout, read only when the ad arrives; setLayoutResourceId must be called before
     * then to take effect.
     */
    private int layoutResourceId = R.layout.layout_facebook_native_ad;

    public FacebookNativeAdView(Activity activity, String placementId) {
        super(activity);
        if (AdFactory.LOG) Log.i("IDMOBILE", "FacebookNativeAdView.new: placementId=" + placementId);
        Facebook.initialize(activity);
        setGravity(Gravity.CENTER);
        nativeAd = new NativeAd(activity, placementId);
        // Because loading starts in the constructor, a listener only hears the result if
        // setAdListener is called before the callback runs.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "FacebookNativeAdView.onError: errorCode=" + adError.getErrorCode() + " errorMessage=" + adError.getErrorMessage());
                // Same naming as the banner, e.g. "No fill" gives
                // "facebook-native-failed-no_fill".
                Analytics.getInstance(getContext()).onEvent("facebook-native-failed-" + adError.getErrorMessage().toLowerCase().replace(" ", "_"));
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback can arrive after destroy().
                if (nativeAd == null) {
                    return;
                }
                // This view is passed as the parent only so the layout params are resolved;
                // attachToRoot is false and addView attaches it below.
                View view = LayoutInflater.from(getContext()).inflate(layoutResourceId, FacebookNativeAdView.this, false);
                // The advertiser name fills the title slot.
                setText(view, R.id.native_ad_title, nativeAd.getAdvertiserName());
                setText(view, R.id.native_ad_body, nativeAd.getAdBodyText());
                addView(view);
                Analytics.getInstance(getContext()).onEvent("facebook-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(FacebookNativeAdView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.getInstance(getContext()).onEvent("facebook-native-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
        Analytics.getInstance(getContext()).onEvent("facebook-native-loading");
    }

    /**
     * Both ids must name TextViews in the layout, since the lookup is cast and used without a
     * check; textColor, when set, overrides the layout's colour.
     */
    private void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Nulling nativeAd makes a late onAdLoaded return without inflating anything.
            nativeAd = null;
        }
        // Runs even when nativeAd was already gone, so the inflated ad view is always removed.
        removeAllViews();
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }
}
