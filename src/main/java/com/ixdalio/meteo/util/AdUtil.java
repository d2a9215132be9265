/*
 * Builds ad views and the ad factories that feed them. addBannerToAdLayout swaps the banner in a
 * container. getComboBanner decides whether ads apply and, if so, creates a combined banner driven
 * by a cascade of networks. The two factory builders register each network's ids and size
 * configurations from string resources, and getDfpAdUnitIds supplies the ids the banner factory
 * loops over.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.AdViewManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

	private static final boolean LOG = false;

	/**
	 * Add a banner to an ad layout and displays the layout if an ad will be shown
	 * This method consider that if an ad layout contains a child, the first child is a BannerAdView
	 * @param activity
	 * @param adLayout the layout used to display ad at top or bottom
	 * @return the banner view, or null if no ad will be displayed
	 */
	public static BannerAdView addBannerToAdLayout(BaseActivity activity, ViewGroup adLayout) {
		// destroy existing ad view
		View childView = adLayout.getChildAt(0);
		// All children are removed, not only the first, before the old banner is torn down.
		if (childView != null) {
			adLayout.removeAllViews();
			// reset ad view
			((BannerAdView) childView).destroy();
		}

		BannerAdView adView = getComboBanner(activity);
		// The layout is set to GONE when no ad applies, so an empty banner area takes no space.
		if (adView == null) {
			adLayout.setVisibility(View.GONE);
			return null;
		} else {
			adLayout.setVisibility(View.VISIBLE);
			adLayout.addView(adView);
			return adView;
		}
	}

	public static BannerAdView getComboBanner(BaseActivity activity) {
		// Ads apply only when the package is not the pro version, the user has not paid, and
		// Config.FORCE_CASCADE does not start with AdNetwork.NONE. A null or empty FORCE_CASCADE
		// places no limit.
		if (!com.ixdalio.meteocommon.util.MeteoUtil.isProVersion(activity.getPackageName()) && (Config.FORCE_CASCADE == null || Config.FORCE_CASCADE.length < 1 || Config.FORCE_CASCADE[0] != AdNetwork.NONE) && !activity.userPaid()) {
			AdFactory adFactory = getNewBannerFactory(activity);
			List cascadeInstallation = com.ixdalio.meteocommon.util.AdUtil.getAdCascade(activity, 1, AdType.BANNER, adFactory);
			// A null or empty cascade, or one whose only entry is NONE or null, means no banner.
			// For example, [NONE] returns null, while [NONE, X] still builds a banner because only
			// single-entry lists are checked for NONE.
			if (cascadeInstallation != null && cascadeInstallation.size() != 0 && (cascadeInstallation.size() != 1 || (cascadeInstallation.get(0) != AdNetwork.NONE && cascadeInstallation.get(0) != null))) {
				String language = com.ixdalio.meteocommon.util.MeteoUtil.getLanguage(activity);
				// The ad location is looked up through AdDao for the current city held by
				// AddressDao.
				Location fixedAdLocation = new AdDao(activity).getLocationForAd(new AddressDao(activity).getCurrentCity());
				String adSize = activity.getString(R.string.adSize);
				ComboBannerAdView comboBanner = new ComboBannerAdView(activity);
				comboBanner.setAdFactory(adFactory);
				comboBanner.setCascade(cascadeInstallation);
				comboBanner.setAdSize(adSize);
				comboBanner.setLocation(fixedAdLocation);
				comboBanner.setLanguage(language);
				// load() is called only after the factory, cascade, size, location and language
				// are all set on the banner.
				comboBanner.load();
				return comboBanner;
			}
		}

		return null;
	}

	public static AdFactory getNewBannerFactory(Context context) {
		// The product id resource must parse as an int, or NumberFormatException is thrown. It is
		// registered as the int turned back into a string, so "0042" would be added as "42".
		int mogoAppId = Integer.parseInt(context.getString(R.string.mogoads_product_id));
		String fbPlacementId = context.getString(R.string.facebook_banner_placement_id);
		List<String> dfpAdUnitIds = AdUtil.getDfpAdUnitIds(context);
		AdFactory adFactory = new AdFactory();

        adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK, fbPlacementId);
		adFactory.addId(AdType.BANNER, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
		adFactory.addId(AdType.BANNER, AdNetwork.INMOBI, context.getString(R.string.inmobi_banner_property_id));
		adFactory.addId(AdType.BANNER, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
		adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS, String.valueOf(mogoAppId));
		adFactory.addId(AdType.BANNER, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_banner_section_id));

		List<AdViewConfiguration> adConfigurations = new ArrayList<>();
		// Each AdViewConfiguration pairs an id resource with a width and a height, here 320 by 50.
		adConfigurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_320x50_section_id), 320, 50));
		adConfigurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_468x60_section_id), 468, 60));
		adConfigurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_728x90_section_id), 728, 90));
		adFactory.addConfigurations(1, AdNetwork.LEADBOLT, adConfigurations);

        adFactory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        adFactory.addId(AdType.BANNER, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));

        // A new list is built here instead of clearing the old one, so the list already passed for
        // the earlier network is left untouched.
        adConfigurations = new ArrayList<>();
        adConfigurations.add(new AdViewConfiguration(context.getString(R.string.smaato_banner_adspace_id), 320, 50));
        adConfigurations.add(new AdViewConfiguration(context.getString(R.string.smaato_leaderboard_adspace_id), 728, 90));
        adFactory.addConfigurations(1, AdNetwork.SMAATO, adConfigurations);

        adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));
		adFactory.addId(AdType.BANNER, AdNetwork.ADMOB, context.getString(R.string.admob_banner_id));
		// Every id from getDfpAdUnitIds is registered under the same network; that method returns
		// a single id.
		for (int i = 0; i < dfpAdUnitIds.size(); i++)
			adFactory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitIds.get(i));

		adFactory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
		adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI, context.getString(R.string.huawei_banner_id));

		adFactory.setKeywords(context.getString(R.string.ad_keywords));
		return adFactory;
	}

	/**
	 * Extends the base native factory from AdViewManager with this app's native ids, its two
	 * native layout resources and the keywords. The configuration lists are passed straight to
	 * that base builder.
	 */
	public static AdFactory getNewNativeFactoryForStream(Context context, List<AdViewConfiguration> mopubNativeAdConfigurations, List<AdViewConfiguration> mopubNativeVideoAdConfigurations) {
		AdFactory adFactory = AdViewManager.getNewBaseNativeFactory(context, mopubNativeAdConfigurations, mopubNativeVideoAdConfigurations);
		adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, context.getString(R.string.admob_native_advanced_id));
		adFactory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, context.getString(R.string.facebook_native_stream_placement_id));
		adFactory.setAdmobAdvancedLayoutResourceIds(R.layout.view_admob_app_install_small, R.layout.view_admob_content);
		adFactory.addId(AdType.NATIVE, AdNetwork.DFP, context.getString(R.string.dfp_stream_ad_unit_id));
		adFactory.addId(AdType.NATIVE, AdNetwork.TEADS, context.getString(R.string.teads_placement_id));

		adFactory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
		adFactory.addId(AdType.NATIVE, AdNetwork.HUAWEI, context.getString(R.string.huawei_native_id));

		adFactory.setKeywords(context.getString(R.string.ad_keywords));
		return adFactory;
	}

	/**
	 * Returns a new single-element list holding the ad unit id string resource.
	 */
	public static List<String> getDfpAdUnitIds(Context context) {
		ArrayList<String> adUnits = new ArrayList<String>();
		adUnits.add(context.getString(R.string.dfp_ad_unit_id));
		return adUnits;
	}
}
