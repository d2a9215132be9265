package com.ixdalio.android.ad.common;

/**
 * Any ad: a banner, a native ad or an interstitial. Listeners receive it in onAdLoaded.
 */
public interface Ad {
}
