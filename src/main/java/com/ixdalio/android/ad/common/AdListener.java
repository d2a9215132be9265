package com.ixdalio.android.ad.common;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onAdFailedToLoad(int errorCode, String message);

    /**
     * A video ad played to its end.
     */
    void onAdEnded(Ad ad);

    /**
     * The user skipped a video ad.
     */
    void onAdSkipped(Ad ad);
}
