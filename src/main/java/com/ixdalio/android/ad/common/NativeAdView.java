package com.ixdalio.android.ad.common;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A native ad slot. It loads by itself (no load() call): most views once they have a size to fit.
 */
public abstract class NativeAdView extends RelativeLayout implements Ad {

    protected AdListener listener;

    /**
     * Colour of the ad's texts, for views that draw texts themselves; null keeps their default.
     */
    protected Integer textColor;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract AdNetwork getAdNetwork();
}
