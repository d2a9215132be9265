/*
 * Builds banner ad factories and resolves banner ids per screen. The ad place, an int from 0 to 5,
 * picks the Facebook placement and DFP ad unit from string resources, and at place 5 the ski flag
 * chooses between two DFP units. getNewBannerFactory registers those ids together with fixed
 * per-network ids and size lists. getBannerCascade hands such a factory to AdUtil.getAdCascade to
 * get the ordered networks. resolveBannerAdId returns the single id one network would use for a
 * place.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class MeteolibAdUtil {

    /**
     * Returns a new factory on each call. The MogoAds product id is parsed to an int and turned
     * back into a string, so a non-numeric resource throws NumberFormatException before anything
     * is registered. The Leadbolt and Smaato size lists are filed under 1, the place
     * getBannerCascade passes to AdUtil.getAdCascade.
     */
    public static AdFactory getNewBannerFactory(Context context, int adPlace, boolean ski) {
        int mogoAdsProductId = Integer.parseInt(context.getString(R.string.mogoads_product_id));
        String facebookPlacementId = getFacebookPlacementId(context, adPlace);
        List<String> dfpAdUnitIds = getDfpAdUnitIds(context, adPlace, ski);

        AdFactory factory = new AdFactory();
        factory.addId(AdType.BANNER, AdNetwork.FACEBOOK, facebookPlacementId);
        factory.addId(AdType.BANNER, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
        factory.addId(AdType.BANNER, AdNetwork.INMOBI, context.getString(R.string.inmobi_banner_property_id));
        factory.addId(AdType.BANNER, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
        factory.addId(AdType.BANNER, AdNetwork.MOGOADS, String.valueOf(mogoAdsProductId));
        factory.addId(AdType.BANNER, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_banner_section_id));

        List<AdViewConfiguration> leadboltSizes = new ArrayList<>();
        leadboltSizes.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_320x50_section_id), 320, 50));
        leadboltSizes.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_468x60_section_id), 468, 60));
        leadboltSizes.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_728x90_section_id), 728, 90));
        factory.addConfigurations(1, AdNetwork.LEADBOLT, leadboltSizes);

        factory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        factory.addId(AdType.BANNER, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        List<AdViewConfiguration> smaatoBannerSizes = new ArrayList<>();
        smaatoBannerSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_banner_adspace_id), 320, 50));
        smaatoBannerSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_leaderboard_adspace_id), 728, 90));
        factory.addConfigurations(1, AdNetwork.SMAATO, smaatoBannerSizes);

        factory.addId(AdType.BANNER, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));

        factory.addId(AdType.BANNER, AdNetwork.ADMOB, context.getString(R.string.admob_banner_id));

        // Registers each DFP unit for the place in list order. Place 0 adds three units; every
        // other place adds one.
        for (int i = 0; i < dfpAdUnitIds.size(); i++) {
            String dfpAdUnitId = dfpAdUnitIds.get(i);
            factory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitId);
        }

        // Huawei, like Smaato, gets an app-wide id through addGlobalId before its banner id is
        // added.
        factory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
        factory.addId(AdType.BANNER, AdNetwork.HUAWEI, context.getString(R.string.huawei_banner_id));

        factory.setKeywords(context.getString(R.string.ad_keywords));

        return factory;
    }

    /**
     * Holds the same seven swipe sizes as AdUtil.getLeadboltConfigurations and builds them fresh
     * on each call. UIBuilder passes the result to getBannerCascade.
     */
    public static List<AdViewConfiguration> getLeadboltConfigurations(Context context){
        List<AdViewConfiguration> SWIPE_AD_SIZES = new ArrayList<>();
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_300x250_section_id), 300, 250));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x480_section_id), 320, 480));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_768x1024_section_id), 768, 1024));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_480x320_section_id), 480, 320));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_1024x768_section_id), 1024, 768));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x568_section_id), 320, 568));
        SWIPE_AD_SIZES.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_568x320_section_id), 568, 320));

        return SWIPE_AD_SIZES;
    }

    /**
     * Builds its own factory rather than receiving one, so a caller that also needs a factory ends
     * up with a second one holding the same ids. The stored cascade is always read for place 1,
     * whatever adPlace is. adPlace and ski only shape the factory passed to AdUtil.getAdCascade.
     */
    public static List<AdNetwork> getBannerCascade(Activity activity, int adPlace, boolean ski, List<AdViewConfiguration> admobBannerSizes, List<AdViewConfiguration> leadboltBannerSizes) {
        AdFactory factory = getNewBannerFactory(activity, adPlace, ski);
        return AdUtil.getAdCascade(activity, 1, AdType.BANNER, factory);
    }

    /**
     * Places 0 to 5 each map to a Facebook placement resource. Any other place leaves id at 0,
     * which is not a resource id, so getString throws Resources.NotFoundException.
     */
    public static String getFacebookPlacementId(Context context, int adPlace) {
        int id = 0;
        switch (adPlace) {
            case 0:
                id = R.string.facebook_banner_placement_id;
                break;
            case 1:
                id = R.string.facebook_banner_details_placement_id;
                break;
            case 2:
                id = R.string.facebook_banner_radars_placement_id;
                break;
            case 3:
                id = R.string.facebook_banner_graphs_placement_id;
                break;
            case 4:
                id = R.string.facebook_banner_video_placement_id;
                break;
            case 5:
                id = R.string.facebook_banner_webapp_placement_id;
                break;
        }
        return context.getString(id);
    }

    /**
     * The place-specific unit always comes first. Example: place 0 gives the strings of
     * dfp_ad_unit_id, dfp_ad_unit_id_2 and dfp_ad_unit_id_3 in that order, while place 3 gives
     * only the graphs unit.
     */
    public static List<String> getDfpAdUnitIds(Context context, int adPlace, boolean ski) {
        List<String> result = new ArrayList<>();
        result.add(getDfpAdUnitId(context, adPlace, ski));
        if (adPlace == 0) {
            result.add(context.getString(R.string.dfp_ad_unit_id_2));
            result.add(context.getString(R.string.dfp_ad_unit_id_3));
        }
        return result;
    }

    /**
     * Uses the same place mapping as getFacebookPlacementId and fails the same way for places
     * outside 0 to 5. ski is read only at place 5.
     */
    public static String getDfpAdUnitId(Context context, int adPlace, boolean ski) {
        int id = 0;
        switch (adPlace) {
            case 0:
                id = R.string.dfp_ad_unit_id;
                break;
            case 1:
                id = R.string.dfp_details_ad_unit_id;
                break;
            case 2:
                id = R.string.dfp_radars_ad_unit_id;
                break;
            case 3:
                id = R.string.dfp_graphs_ad_unit_id;
                break;
            case 4:
                id = R.string.dfp_webtv_ad_unit_id;
                break;
            case 5:
                id = ski ? R.string.dfp_meteoski_ad_unit_id : R.string.dfp_meteofun_ad_unit_id;
                break;
        }
        return context.getString(id);
    }



    /**
     * Returns the one id a network uses for a place, or null for networks not listed here, such as
     * SMAATO, ADMOB, HUAWEI or ADINCUBE. For DFP it returns only the first unit from
     * getDfpAdUnitId, so the two extra units that place 0 registers are not returned here.
     */
    public static String resolveBannerAdId(Context context, AdNetwork adNetwork, int adPlace, boolean ski) {
        switch(adNetwork) {
            case DFP:
                return getDfpAdUnitId(context, adPlace, ski);
            case FACEBOOK:
                return getFacebookPlacementId(context, adPlace);
            case AMAZON:
                return context.getString(R.string.amazon_app_key);
            case INMOBI:
                return context.getString(R.string.inmobi_banner_property_id);
            case MOBFOX:
                return context.getString(R.string.mobfox_publisher_id);
            case LEADBOLT:
                return context.getString(R.string.leadbolt_api_key);
            case MOGOADS:
                return context.getString(R.string.mogoads_product_id);
        }
        return null;
    }
}
