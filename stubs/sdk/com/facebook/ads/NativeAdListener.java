// Stand-in for Facebook Audience Network SDK 6.x: com.facebook.ads.NativeAdListener.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
