/*
 * Builds the ad objects the app's screens use and decodes ad settings from server JSON.
 * getNewInterstitialFactory registers each network's ids and size configurations in an AdFactory.
 * getAdCascade then picks the ordered networks to try, either from Config.FORCE_CASCADE or from
 * what AdDao stored, passes the stored list through the factory's getImplementedCascade, and falls
 * back to DFP when nothing is left. getInterstitialAndLoad joins the two into a
 * ComboInterstitialAd and starts loading it. The JSON helpers turn an "advertisements" array into
 * per-place network codes and cascades, and getAdNetworkForAdCode maps one code to an AdNetwork.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

	private static final boolean LOG = false;

	/**
	 * Returns a new factory on each call, filled with interstitial ids read from string resources.
	 * Smaato and Huawei also get an app-wide id through addGlobalId, which needs the context.
	 * Smaato also gets four size configurations filed under 2, the same value
	 * getInterstitialAndLoad passes as its ad place: two phone sizes share one adspace id in both
	 * orientations, and two tablet sizes share another.
	 */
	public static AdFactory getNewInterstitialFactory(Context context) {

		AdFactory factory = new AdFactory();
		factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, context.getString(R.string.facebook_interstitial_placement_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.INMOBI, context.getString(R.string.inmobi_interstitial_property_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_interstitial_section_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, context.getString(R.string.dfp_ad_unit_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, context.getString(R.string.admob_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.OGURY, context.getString(R.string.ogury_app_key));

		factory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
		List<AdViewConfiguration> smaatoSizes = new ArrayList<>();
		smaatoSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 320, 480));
		smaatoSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 480, 320));
		smaatoSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 768, 1024));
		smaatoSizes.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 1024, 768));
		factory.addConfigurations(2, AdNetwork.SMAATO, smaatoSizes);

		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));

		factory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.HUAWEI, context.getString(R.string.huawei_interstitial_id));

		factory.setKeywords(context.getString(R.string.ad_keywords));

		return factory;
	}

	/**
	 * The cascade comes from the stored settings for place 2. The listener is set before load() so
	 * that callbacks raised by the load reach it. The returned ad is already loading, and the
	 * caller keeps it to show or destroy later.
	 */
	public static InterstitialAd getInterstitialAndLoad(Activity activity, Location location, AdListener adListener) {
		String language = MeteoUtil.getLanguage(activity);
		AdFactory factory = getNewInterstitialFactory(activity);
		List<AdNetwork> cascade = getAdCascade(activity, 2, AdType.INTERSTITIAL, factory);

		InterstitialAd interstitial = new ComboInterstitialAd(activity, factory, cascade, location, language);
		interstitial.setAdListener(adListener);
		interstitial.load();
		
		return interstitial;
	}

	/**
	 * Writes the code of each entry into slot place - 1 of a three-slot array, so places run from
	 * 1 to 3. A place with no entry stays 0, a repeated place keeps the last code, and a place
	 * outside 1 to 3 throws ArrayIndexOutOfBoundsException. Example: [{code:5, place:2}, {code:18,
	 * place:3}] gives {0, 5, 18}. A missing key throws JSONException.
	 */
	public static int[] getAdCodes(JSONObject jsonObject) throws JSONException {
		int[] result = new int[] { 0, 0, 0 };
		JSONArray ads = jsonObject.getJSONArray("advertisements");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			int adCode = ad.getInt("code");
			int adPlace = ad.getInt("place");
			result[adPlace - 1] = adCode;
		}
		return result;
	}

	/**
	 * Returns the "cascade" integers of the first entry whose place matches, in JSON order. It
	 * returns null when no entry has that place, while an empty cascade array gives an empty array
	 * rather than null.
	 */
	public static int[] getAdCascadeCodes(JSONObject jsonObject, int adPlace) throws JSONException {
		JSONArray ads = jsonObject.getJSONArray("advertisements");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (adPlace == ad.getInt("place")) {
				JSONArray cascades = ad.getJSONArray("cascade");
				int[] result = new int[cascades.length()];
				for (int j = 0; j < cascades.length(); j++) {
					result[j] = cascades.getInt(j);
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Codes not listed below, such as 6, 7, 16, 19, 20, anything above 23 or a negative, fall
	 * through to a default chosen by place: place 0 or 2 gives DFP, any other place gives AMAZON.
	 * Example: code 7 at place 1 returns AMAZON, and at place 2 it returns DFP.
	 */
	public static AdNetwork getAdNetworkForAdCode(int place, int adCode) {
		switch (adCode) {
			case 0: return AdNetwork.NONE;
			case 1: return AdNetwork.MOGOADS;
			case 2: return AdNetwork.ADMOB;
			case 3: return AdNetwork.INMOBI;
			case 4: return AdNetwork.MOBFOX;
			case 5: return AdNetwork.FACEBOOK;
			case 8: return AdNetwork.TEADS;
			case 9: return AdNetwork.AMAZON;
			case 10: return AdNetwork.DFP;
			case 11: return AdNetwork.DFP;
			case 12: return AdNetwork.LEADBOLT;
			case 13: return AdNetwork.YEAHMOBI;
			case 14: return AdNetwork.TENCENT;
			case 15: return AdNetwork.OGURY;
			case 17: return AdNetwork.ADMOB_ADVANCED;
			case 18: return AdNetwork.SMAATO;
			case 21: return AdNetwork.INNERACTIVE;
			case 22: return AdNetwork.ADINCUBE;
			case 23: return AdNetwork.DFP_ADVANCED;
		}

		if (place == 0 || place == 2) {
			return AdNetwork.DFP;
		}

		return AdNetwork.AMAZON;
	}



	public static AdNetwork getGoogleFalbackNetwork(AdType type, String countryIso2) {
		return AdNetwork.DFP;
	}

	/**
	 * Returns the networks to try for adPlace, in order. A non-null Config.FORCE_CASCADE takes
	 * precedence over anything stored and is returned as given.
	 */
	public static List<AdNetwork> getAdCascade(Activity activity, int adPlace, AdType adType, AdFactory factory) {
		if (Config.FORCE_CASCADE != null) {
			factory.getImplementedCascade(adType, Arrays.asList(Config.FORCE_CASCADE));
			return Arrays.asList(Config.FORCE_CASCADE);
		}

		AdDao adDao = new AdDao(activity);
		List<AdNetwork> cascade = adDao.getAdCascade(adPlace);

		// if cascade == AdNetwork.NONE !!!, don't change cascade !!!
		if (cascade != null && cascade.size() == 1 && cascade.get(0) == AdNetwork.NONE) {
			return cascade;
		}

		// remove invalid ads from cascades
		if (cascade != null && cascade.size() > 0) {
			cascade = factory.getImplementedCascade(adType, cascade);
		}

		// handle no cascade
		if (cascade == null || cascade.size() == 0) {
			cascade = new ArrayList<>();
			// This branch runs when nothing was stored or filtering left nothing. The result is
			// then a one-element list holding DFP, so on this path callers get at least one
			// network.
			AdNetwork fallbackNetwork = AdUtil.getGoogleFalbackNetwork(adType, Config.COUNTRY_ISO2);
			if (!cascade.contains(fallbackNetwork)) {
				cascade.add(fallbackNetwork);
			}
		}

		return cascade;
	}

	/**
	 * Builds a new list on each call with seven Leadbolt swipe sizes, each with its own section
	 * id: 300x250, plus portrait and landscape pairs for 320x480, 768x1024 and 320x568.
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

}
