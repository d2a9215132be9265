// Stand-in for Facebook Audience Network SDK 6.x: the load configuration that buildLoadAdConfig() starts
// (the SDK's per-format *LoadConfigBuilder / *LoadAdConfig pairs, here one class for builder and result).
package com.facebook.ads;

public class LoadAdConfig<L extends AdListener> {
    L listener;

    LoadAdConfig() {}

    public LoadAdConfig<L> withAdListener(L listener) { this.listener = listener; return this; }
    public LoadAdConfig<L> build() { return this; }
}
