package com.ixdalio.android.ad.common;

/**
 * Ad networks, as configured by the server's ad codes (meteocommon.util.AdUtil.getAdNetworkForAdCode). NONE means
 * no ad; COMBO is a cascade view before it has picked a network.
 */
public enum AdNetwork {
    NONE, MOGOADS, ADMOB, INMOBI, MOBFOX, FACEBOOK, TEADS, AMAZON, DFP, LEADBOLT, YEAHMOBI, TENCENT, OGURY,
    ADMOB_ADVANCED, SMAATO, INNERACTIVE, ADINCUBE, DFP_ADVANCED, HUAWEI, ADX, COMBO
}
