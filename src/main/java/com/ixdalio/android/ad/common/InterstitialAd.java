package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * A full-screen ad: load() it, then show() it once the listener heard it loaded.
 */
public abstract class InterstitialAd implements Ad {

    protected Context context;

    protected AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public abstract AdNetwork getAdNetwork();
}
