// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.AdView (banner). It loads as a grey
// placeholder of its size labelled "Audience Network" (see AudienceNetworkAds).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

    private final AdSize adSize;
    private boolean destroyed;

    /**
     * placementId is dropped; the SDK uses it to choose which ad to serve.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    public void loadAd(LoadAdConfig<AdListener> config) {
        AudienceNetworkAds.load(this, config.listener, new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Audience Network " + (adSize.getWidth() < 0 ? "" : adSize.getWidth() + "x") + adSize.getHeight());
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density), Gravity.CENTER));
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
