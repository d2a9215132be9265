// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.AdRequest (error codes, request builder).
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * No stub reads these: AdView and InterstitialAd ignore the request, which the SDK sends with
     * its test devices, extras and location.
     */
    final Set<String> testDevices;
    final Map<Class<?>, Bundle> extras;
    final Location location;

    AdRequest(Set<String> testDevices, Map<Class<?>, Bundle> extras, Location location) {
        this.testDevices = testDevices;
        this.extras = extras;
        this.location = location;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private Location location;

        public Builder addTestDevice(String deviceId) { testDevices.add(deviceId); return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) { extras.put(adapterClass, networkExtras); return this; }
        public Builder setLocation(Location location) { this.location = location; return this; }
        public AdRequest build() { return new AdRequest(testDevices, extras, location); }
    }
}
