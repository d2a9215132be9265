/*
 * Builds interstitial, banner and native ad objects for a chosen ad network, using ad-unit ids
 * registered beforehand. Callers first register ids with addId, plus app-level ids with
 * addGlobalId, which fills a table keyed by ad type and then network and records a fallback
 * network per type. Each getNew method then resolves the requested network against that table
 * unless forced, takes the first registered id, and wraps it in the matching network-specific ad
 * with the caller's listener attached. Static flags control logging and whether a location reaches
 * ad requests, and the static SDK-initialization flags are shared by every instance.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.amazon.Amazon300x250NativeAd;
import com.ixdalio.android.ad.amazon.AmazonBannerAdView;
import com.ixdalio.android.ad.amazon.AmazonInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.Facebook;
import com.ixdalio.android.ad.facebook.FacebookBannerAdView;
import com.ixdalio.android.ad.facebook.FacebookInterstitialAd;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdmobBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobNativeAdvancedAdView;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpCombinedNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.google.GoogleInterstitialAd;
import com.ixdalio.android.ad.mogoads.MogoadsBannerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFactory {

    /**
     * Tag for every log call in this class; resolveAdNetwork writes the same literal directly.
     */
    public static final String TAG = "IDMOBILE";

    public static final int MIN_API = 16;

    /**
     * When true, resolution and ad creation are logged at debug, verbose, info and warning levels;
     * each log call checks it first.
     */
    public static boolean LOG = false;
    /**
     * Unless set true through setSensitiveDataEnabled, each getNew method replaces the caller's
     * location with null before it reaches any ad constructor.
     */
    private static boolean SENSITIVE_DATA_ENABLED = false;

    public static boolean TEST_ADS = false;

    /**
     * Networks accepted for NATIVE by isNetworkImplemented; only membership is tested, so the
     * order sets no priority.
     */
    private static AdNetwork[] NATIVES = new AdNetwork[]{
            AdNetwork.ADMOB_ADVANCED,
            AdNetwork.ADMOB,
            AdNetwork.DFP,
            AdNetwork.FACEBOOK,
            AdNetwork.AMAZON,
    };

    /**
     * Networks accepted for BANNER; MOGOADS appears only in this list.
     */
    private static AdNetwork[] BANNERS = new AdNetwork[] {
            AdNetwork.ADMOB,
            AdNetwork.DFP,
            AdNetwork.MOGOADS,
            AdNetwork.FACEBOOK,
            AdNetwork.AMAZON
    };

    /**
     * Networks accepted for INTERSTITIAL.
     */
    private static AdNetwork[] INTERSTITIALS = new AdNetwork[] {
        AdNetwork.ADMOB,
        AdNetwork.DFP,
        AdNetwork.FACEBOOK,
        AdNetwork.AMAZON
    };


    /**
     * Static, so once any instance sets a flag, later addGlobalId calls anywhere in the process
     * skip that SDK; only the first ADMOB or ADMOB_ADVANCED id reaches Google.setAdMobAppId.
     */
    private static boolean admobInitialized = false;
    private static boolean facebookInitialized = false;

    private static String keywords = null;

    public static void setSensitiveDataEnabled(boolean enabled) {
        SENSITIVE_DATA_ENABLED = enabled;
    }

    /**
     * Keeps the configured order and drops networks that isNetworkImplemented rejects, so NONE
     * always stays. Example: configured [FACEBOOK, ADMOB] for BANNER, with only an ADMOB banner id
     * added, gives [ADMOB].
     */
    public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> configured) {

        List<AdNetwork> networks = new ArrayList<AdNetwork>();
        for (int i = 0 ; i < configured.size(); i++) {
            AdNetwork n = configured.get(i);
            if (isNetworkImplemented(type, n)) {
                networks.add(n);
            }
        }

        return networks;
    }

    /**
     * A null network or a null or empty id is ignored. For FACEBOOK the id is not passed on; it
     * only triggers the one-time Facebook.initialize. Other networks do nothing here.
     */
    public void addGlobalId(Context context, AdNetwork network, String id) {
        if (network == null || id == null || "".equals(id)) {
            return;
        }

        if ((network == AdNetwork.ADMOB_ADVANCED || network == AdNetwork.ADMOB) && !admobInitialized) {
            admobInitialized = true;
            Google.setAdMobAppId(context, id);
        }

        if (network == AdNetwork.FACEBOOK && !facebookInitialized) {
            facebookInitialized = true;
            Facebook.initialize(context);
        }
    }

    /**
     * Per type, then per network, the distinct ids in insertion order. The getNew methods use the
     * first id; a DFP banner gets the whole list.
     */
    private Map<AdType, Map<AdNetwork, List<String>>> maps = new HashMap<AdType, Map<AdNetwork,List<String>>>();
    /**
     * Per type, the network from the latest addId call that passed isNetworkImplemented; read by
     * resolveAdNetwork.
     */
    private Map<AdType, AdNetwork> fallbacks = new HashMap<AdType, AdNetwork>();
    /**
     * Filled by addConfigurations, where a second call with the same type and network replaces the
     * earlier list.
     */
    private Map<AdViewConfiguration.Key, List<AdViewConfiguration>> configurations = new HashMap<AdViewConfiguration.Key, List<AdViewConfiguration>>();

    /**
     * Layout given to each FacebookNativeAdView built later; setFacebookNativeLayoutResourceId
     * overrides this default.
     */
    private int facebookLayoutResId = R.layout.layout_facebook_native_ad;

    private int admobAdvancedAppInstallLayoutResId = R.layout.view_admob_app_install;
    private int admobAdvancedContentLayoutResId = R.layout.view_admob_content;

    /**
     * Creates the nested map and list on demand, appends the id, then checks isNetworkImplemented.
     * Because the id is stored before that check, a supported network becomes the fallback with
     * its very first id. Each later supported call overwrites the fallback, so the most recent one
     * wins: adding a BANNER id for ADMOB and then one for MOGOADS leaves MOGOADS as the banner
     * fallback. Unsupported pairs such as NATIVE with MOGOADS are stored but never become the
     * fallback.
     */
    public void addId(AdType type, AdNetwork network, String id) {
        if (type == null || network == null || id == null || "".equals(id)) {
            return;
        }

        Map<AdNetwork, List<String>> typeMap = maps.get(type);
        if (typeMap == null) {
            typeMap = new HashMap<AdNetwork, List<String>>();
            maps.put(type, typeMap);
        }

        List<String> networkList = typeMap.get(network);
        if (networkList == null) {
            networkList = new ArrayList<String>();
            typeMap.put(network, networkList);
        }

        // Duplicates are skipped so the first id added stays the one the getNew methods use.
        if (!networkList.contains(id)) {
            networkList.add(id);
        }

        if (isNetworkImplemented(type, network)) {
            fallbacks.put(type, network);
        }
    }

    /**
     * Null until some implemented network has been added for the type.
     */
    public AdNetwork getFallbackAdNetwork(AdType type) {
        return fallbacks.get(type);
    }

    /**
     * Applies three checks in order: NONE is accepted outright, the network must be in the type's
     * list, and a non-empty first id must be registered for that pair. A type outside the three
     * listed throws IllegalArgumentException.
     */
    public boolean isNetworkImplemented(AdType type, AdNetwork network) {

        AdNetwork[] supported;

        switch (type) {
            case BANNER:
                supported = BANNERS;
                break;
            case INTERSTITIAL:
                supported = INTERSTITIALS;
                break;
            case NATIVE:
                supported = NATIVES;
                break;
            default:
                throw new IllegalArgumentException("unsupported AdType " + type);
        }

        // Placed after the switch, so NONE with an unsupported type still throws, but NONE needs
        // no registered id.
        if (network == AdNetwork.NONE) {
            return true;
        }

        boolean supportedByApi = false;
        for (int i = 0; i < supported.length; i++) {
            if (supported[i] == network) {
                supportedByApi = true;
                break;
            }
        }
        if (!supportedByApi) {
            if (LOG) Log.d(TAG, "AdFactory.isNetworkImplemented: false for network=" + network + " type=" + type);
            return false;
        }

        // No id of any network has been added for this type yet.
        if (maps.get(type) == null) {
            if (LOG) Log.v(TAG, "AdFactory.isNetworkImplemented: returns false cause no map for type=" + type);
            return false;
        }
        List<String> ids = maps.get(type).get(network);
        if (LOG) Log.v(TAG, "AdFactory.isNetworkImplemented: " + "network="+network + " ids=" + ids + ", returns " + (ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("")));
        // Only the first id is checked; addId never stores null or empty ids, so any stored list
        // passes.
        return ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("");
    }

    /**
     * Returns NONE or an implemented network unchanged, otherwise the type's fallback. The
     * fallback may be null when no supported network has an id for that type.
     */
    public AdNetwork resolveAdNetwork(AdType type, AdNetwork network) {
        if (network == AdNetwork.NONE) {
            return network;
        }
        if (!isNetworkImplemented(type, network)) {
            if (LOG) Log.i("IDMOBILE", "AdFactory.resolveAdNetwork: type=" + type + " network=" + network + " is not implemented, returns " + fallbacks.get(type));
            return fallbacks.get(type);
        }
        return network;
    }

    /**
     * Writes a static field, so the value is shared by every instance.
     */
    public void setKeywords(String keywords) {
        AdFactory.keywords = keywords;
    }

    /**
     * Same as the overload below with a null language.
     */
    public InterstitialAd getNewInterstital(Activity activity, AdNetwork configured, boolean forceNetwork, Location location, String testDeviceId, AdListener adListener) {
        return getNewInterstital(activity, configured, forceNetwork, location, testDeviceId, null, adListener);
    }

    /**
     * Strips the location unless enabled, resolves the network unless forceNetwork is set, then
     * needs at least one registered interstitial id. A forced network skips the implemented check
     * and is built whenever ids exist for it.
     */
    public InterstitialAd getNewInterstital(Activity activity, AdNetwork configured, boolean forceNetwork, Location location, String testDeviceId, String language, AdListener adListener) {

        if (!SENSITIVE_DATA_ENABLED) location = null;

        AdNetwork adNetwork = configured;
        if (!forceNetwork) adNetwork = resolveAdNetwork(AdType.INTERSTITIAL, configured);
        if (adNetwork == null) {
            if (LOG) Log.w(TAG, "AdFactory.getNewInterstital: no network resolved");
            return null;
        }

        // A network with no interstitial id (forced, NONE, or none added at all) gives no ad.
        List<String> ids = maps.containsKey(AdType.INTERSTITIAL) ? maps.get(AdType.INTERSTITIAL).get(adNetwork) : null;
        if (ids == null || ids.size() == 0) {
            return null;
        }
        String adId = ids.get(0);

        if (LOG) Log.i(TAG, "AdFactory.getNewInterstital: network=" + configured + " resolved=" + adNetwork + " id=" + adId);


        // ADINCUBE and ADX share the Google interstitial with ADMOB. Any other network, such as
        // NONE or MOGOADS with ids stored, falls through to null.
        switch (adNetwork) {
            case ADINCUBE:
            case ADX:
            case ADMOB:
                InterstitialAd interstitialAd = new GoogleInterstitialAd(activity, adId, location);
                interstitialAd.setAdListener(adListener);
                return interstitialAd;
            case FACEBOOK:
                interstitialAd = new FacebookInterstitialAd(activity, adId);
                interstitialAd.setAdListener(adListener);
                return interstitialAd;
            case DFP:
                interstitialAd = new DfpInterstitialAd(activity, adId, location);
                interstitialAd.setAdListener(adListener);
                return interstitialAd;
            case AMAZON:
                interstitialAd = new AmazonInterstitialAd(activity, adId);
                interstitialAd.setAdListener(adListener);
                return interstitialAd;

        }
        // add more network here

        return null;
    }

    /**
     * Same flow as the interstitial builder, with adSize passed to every view except the MOGOADS
     * one.
     */
    public BannerAdView getNewBannerAdView(Activity activity, AdNetwork configured, boolean forceNetwork, String adSize, Location location, String language, AdListener adListener) {

        if (!SENSITIVE_DATA_ENABLED) location = null;

        AdNetwork adNetwork = configured;
        if (!forceNetwork) adNetwork = resolveAdNetwork(AdType.BANNER, configured);
        if (adNetwork == null) {
            if (LOG) Log.w(TAG, "AdFactory.getNewBannerAdView: no network resolved");
            return null;
        }

        // No banner id ever added gives no ids, as a network without one does.
        List<String> ids = maps.containsKey(AdType.BANNER) ? maps.get(AdType.BANNER).get(adNetwork) : null;
        if (ids == null || ids.size() == 0) {
            return null;
        }
        String adId = ids.get(0);

        if (LOG) Log.i(TAG, "AdFactory.getNewBannerAdView: network=" + configured + " resolved=" + adNetwork + " id=" + adId);

        switch (adNetwork) {
            case ADX:
            case ADMOB:
                BannerAdView bannerAdView = new GoogleBannerAdView(activity, adId, adSize, location);
                bannerAdView.setAdListener(adListener);
                return bannerAdView;
            case DFP:
                // DFP receives the full id list, not only the first id.
                bannerAdView = new DfpBannerAdView(activity, ids, adSize, location);
                bannerAdView.setAdListener(adListener);
                return bannerAdView;
            case MOGOADS:
                // MOGOADS ids must be decimal integers, or Integer.parseInt throws
                // NumberFormatException here.
                bannerAdView = new MogoadsBannerAdView(activity, Integer.parseInt(adId), 1, language);
                bannerAdView.setAdListener(adListener);
                return bannerAdView;
            case FACEBOOK:
                bannerAdView = new FacebookBannerAdView(activity, adId, adSize);
                bannerAdView.setAdListener(adListener);
                return bannerAdView;
            case AMAZON:
                bannerAdView = new AmazonBannerAdView(activity, adId, adSize);
                bannerAdView.setAdListener(adListener);
                return bannerAdView;
        }

        // add more network here

        return null;
    }

    /**
     * Delegates to the plain overload, then applies each colour only when a view came back and
     * that colour is non-null.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork configured, boolean forceNetwork, String testDeviceId, Location location, String language, Integer backgroundColorInt, Integer textColorInt, AdListener adListener) {
        NativeAdView nativeAdView = getNewNativeAdView(activity, configured, forceNetwork, testDeviceId, location, language, adListener);
        if (nativeAdView != null && backgroundColorInt != null) {
            nativeAdView.setBackgroundColor(backgroundColorInt);
        }
        if (nativeAdView != null && textColorInt != null) {
            nativeAdView.setTextColor(textColorInt);
        }
        return nativeAdView;
    }

    /**
     * Unlike the other builders, a resolved network that no case matches throws
     * IllegalStateException instead of returning null.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork configured, boolean forceNetwork, String testDeviceId, Location location, String language, AdListener adListener) {

        if (LOG) Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + configured + " Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);

        if (!SENSITIVE_DATA_ENABLED) location = null;

        AdNetwork adNetwork = configured;
        if (!forceNetwork) adNetwork = resolveAdNetwork(AdType.NATIVE, configured);
        if (adNetwork == null) {
            if (LOG) Log.w(TAG, "AdFactory.getNewNativeAdView: no network resolved");
            return null;
        }

        // No native id ever added gives no ids, as a network without one does.
        List<String> ids = maps.containsKey(AdType.NATIVE) ? maps.get(AdType.NATIVE).get(adNetwork) : null;

        if (ids == null || ids.size() == 0) {
            return null;
        }
        String adId = ids.get(0);

        if (LOG) Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + configured + " resolved=" + adNetwork + " id=" + adId);

        switch (adNetwork) {
            // Reached only when ids were registered under NONE; otherwise the id check above has
            // already returned null.
            case NONE:
                return null;
            case ADMOB_ADVANCED:
                AdmobNativeAdvancedAdView admobAdvancedNativeAdView = new AdmobNativeAdvancedAdView(activity, adId, location);
                admobAdvancedNativeAdView.setAdListener(adListener);
                return admobAdvancedNativeAdView;
            case ADMOB:
                NativeAdView bannerNativeAdView = new AdmobBannerNativeAdView(activity, adId, location);
                bannerNativeAdView.setAdListener(adListener);
                return bannerNativeAdView;
            // The layout id is set right after construction, before the view is returned, and uses
            // whatever facebookLayoutResId holds at this call.
            case FACEBOOK:
                bannerNativeAdView = new FacebookNativeAdView(activity, adId);
                ((FacebookNativeAdView)bannerNativeAdView).setLayoutResourceId(facebookLayoutResId);
                bannerNativeAdView.setAdListener(adListener);
                return bannerNativeAdView;
            case DFP:
                bannerNativeAdView = new DfpCombinedNativeAdView(activity, adId, location);
                bannerNativeAdView.setAdListener(adListener);
                return bannerNativeAdView;
            case AMAZON:
                bannerNativeAdView = new Amazon300x250NativeAd(activity, adId);
                bannerNativeAdView.setAdListener(adListener);
                return bannerNativeAdView;

        }

        // add more network here
        throw new IllegalStateException("unsupported native resolved network " + adNetwork);
    }

    /**
     * Replaces any list already stored under the same type and network key.
     */
    public void addConfigurations(int type, AdNetwork adNetwork, List<AdViewConfiguration> configuration) {
        configurations.put(new AdViewConfiguration.Key(type, adNetwork), configuration);
    }

    /**
     * Affects only Facebook native views created after this call.
     */
    public void setFacebookNativeLayoutResourceId(int layoutResId) {
        if (LOG) Log.i(TAG, "AdFactory.setFacebookNativeLayoutResourceId: layoutResId=" + layoutResId + " default="+R.layout.layout_facebook_native_ad);
        facebookLayoutResId = layoutResId;
    }

    /**
     * Replaces both AdMob advanced layout defaults.
     */
    public void setAdmobAdvancedLayoutResourceIds(int appInstallResId, int contentResId) {
        admobAdvancedAppInstallLayoutResId = appInstallResId;
        admobAdvancedContentLayoutResId = contentResId;
    }
}
