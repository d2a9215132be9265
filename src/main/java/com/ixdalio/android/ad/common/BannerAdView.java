package com.ixdalio.android.ad.common;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A banner slot. Callers set a listener, call load() and pass on the activity's pause, resume and destroy.
 */
public abstract class BannerAdView extends RelativeLayout implements Ad {

    protected AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Size, location and language: a network view gets them from its constructor, so these only matter to views
     * that build other views (ComboBannerAdView overrides them).
     */
    public void setAdSize(String adSize) {
    }

    public void setLocation(Location location) {
    }

    public void setLanguage(String language) {
    }

    public abstract void load();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract AdNetwork getAdNetwork();

    public abstract String getAdId();
}
