/*
 * Kinds of ad slot, by which the factory filters a cascade's networks.
 */
package com.ixdalio.android.ad.common;

public enum AdType {
    BANNER, INTERSTITIAL, NATIVE
}
