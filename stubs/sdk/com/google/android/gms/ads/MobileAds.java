// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.MobileAds (SDK start-up), plus the
// stand-in's test switch.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Test switch of the stand-in, not in the SDK: set only by test code. While true every AdMob and Ad Manager
     * request (banners, natives, interstitials) fails with ERROR_CODE_NO_FILL. It touches ads only.
     */
    public static boolean TEST_NO_FILL = false;

    /** Nothing to start: the stand-in serves placeholders without an app id. */
    public static void initialize(Context context, String applicationCode) {
    }
}
