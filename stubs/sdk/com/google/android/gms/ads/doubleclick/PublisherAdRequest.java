// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.doubleclick.PublisherAdRequest (Ad Manager request).
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest {

    final AdRequest request;

    PublisherAdRequest(AdRequest request) { this.request = request; }

    /**
     * Only three Builder options here, forwarded to AdRequest; the SDK's Builder also has custom
     * targeting.
     */
    public static class Builder {
        private final AdRequest.Builder builder = new AdRequest.Builder();

        public Builder addTestDevice(String deviceId) { builder.addTestDevice(deviceId); return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) { builder.addNetworkExtrasBundle(adapterClass, networkExtras); return this; }
        public Builder setLocation(Location location) { builder.setLocation(location); return this; }
        public PublisherAdRequest build() { return new PublisherAdRequest(builder.build()); }
    }
}
