// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.BaseAdView, the part that AdView and
// doubleclick.PublisherAdView share. No ad server is reached: a requested ad loads as a grey placeholder of the
// ad size labelled with the network, and the listener is told from the main looper, as the SDK calls back later.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private final String network;
    private AdListener listener;
    private String adUnitId;
    protected AdSize adSize;
    private boolean destroyed;

    protected BaseAdView(Context context, String network) {
        super(context);
        this.network = network;
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        this.adUnitId = adUnitId;
    }

    protected void load() {
        if (adSize == null || adUnitId == null) throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (MobileAds.TEST_NO_FILL) {
                    if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText(network + " " + adSize);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density), Gravity.CENTER));
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void pause() {}
    public void resume() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
