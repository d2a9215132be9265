/*
 * Holds build-wide flags and constants read elsewhere. Several are tied to BuildConfig.DEBUG, so a
 * release build disables logging and test forecasts.
 */
package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.common.AdNetwork;

import java.util.Arrays;
import java.util.List;

public class Config {
	
	public static final boolean LOG = BuildConfig.DEBUG;

	public static final String TAG = "IDMOBILE";
	
	public static final boolean TEST_FORECAST = BuildConfig.DEBUG;
	
	public static final boolean ASK_PRIVACY_CONSENT = true;
	
	/**
	 * One second in builds with logging on, and zero otherwise.
	 */
	public static final long MIN_LOAD_TIME = LOG ? 1000 : 0;
	
	public static final boolean DISPLAY_ADS = true;
	public static final boolean DISPLAY_BANNER = true;
	/**
	 * Follows DISPLAY_ADS, so turning ads off also turns off swipe ads.
	 */
	public static final boolean DISPLAY_SWIPE_ADS = DISPLAY_ADS;
	public static boolean SHOW_HELP_ITEM = true;
	
	/**
	 * Product lists that BaseActivity passes to billing setup; they hold the same SKUs as the SKU
	 * constants below.
	 */
	public static List<String> BILLING_INAPP = Arrays.asList("otadsfree");
	public static List<String> BILLING_SUBS = Arrays.asList("subadsfree");
	
	public static String COUNTRY_ISO2 = null;
	
	public static final int RATING_CYCLE_COUNT = 8;
	
	public static boolean SECURE_REQUESTS = true;
	
	public static String METEO_HOSTNAME = "forecast-host.example";
	public static int PROXY_PORT = 80;
	
	public static final boolean DEFAULT_AUTOGPS = false;
	public static String DEFAULT_LANGUAGE = "en_US";
	public static int DEFAULT_TEMPERATURE_UNIT = 0;
	public static int DEFAULT_SPEED_UNIT = 0;
	
	public static final boolean OPEN_MENU_AFTER_UPDATE = false;
	public static final boolean ANIMATE_MENU = false;
	
	public static final boolean DEFAULT_SECTION_OPENED = true;
	
	public static final String SCHEMA = "http://schemas.android.com/apk/lib/" + BuildConfig.APPLICATION_ID;
	
	public static final String METEO_HOME = "/meteo";
	
	public static final String SKU_INAPP_YEARLY_FREE_AD = "otadsfree";
	public static final String SKU_SUB_YEARLY_FREE_AD = "subadsfree";
	
	public static final String MOGOENGINE_SECRETKEY = "YOUR_MOGOENGINE_SECRET_KEY";
	
	/**
	 * Ad placement numbers; ADPLACE_NATIVE keys the extra native configurations in AdViewManager's
	 * base factory.
	 */
	public static final int ADPLACE_BANNER = 1;
	public static final int ADPLACE_INTERSTITIAL = 2;
	public static final int ADPLACE_NATIVE = 3;
	
	/**
	 * Boxed and array types let these values be null, as they are here.
	 */
	public static final Boolean FORCE_PAID = null;
	public static final AdNetwork[] FORCE_CASCADE = null;
	
	public static final String FORCE_LANGUAGE = null;
	
	public final static Integer NOTIFY_ACTION_DAY_INDEX = 3;
}
