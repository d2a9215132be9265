// Stand-in for Google Mobile Ads SDK 19.x: com.google.ads.mediation.admob.AdMobAdapter, the class that keys the
// AdMob network extras (e.g. "npa") in a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
