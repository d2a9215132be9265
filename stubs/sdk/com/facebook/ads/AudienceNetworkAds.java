// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.AudienceNetworkAds (SDK start-up), plus the
// stand-in's test switch and the loading that its ads share: no ad server is reached, a requested ad loads (as a
// placeholder labelled "Audience Network") and its listener is told from the main looper, as the SDK calls back later.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    /**
     * Test switch of the stand-in, not in the SDK: set only by test code. While true every Audience Network
     * request fails with AdError.NO_FILL. It touches ads only.
     */
    public static boolean TEST_NO_FILL = false;

    /** Nothing to start: the stand-in serves placeholders. */
    public static void initialize(Context context) {
    }

    /** Tells the listener of the ad's load, after running onLoaded (which shows the ad) on success. */
    static void load(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TEST_NO_FILL) {
                    if (listener != null) listener.onError(ad, AdError.NO_FILL);
                    return;
                }
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }
}
