package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.Config;

/**
 * The user's options, under "option_" keys. The privacy choices are PrivacyDao's, read through
 * it, so what the consent screen saves is what the app reads.
 */
public class OptionDao {

	private static final String PREFERENCE_ROOT = "option_";
	private static final String KEY_AUTOLOCATION = PREFERENCE_ROOT + "autolocation";
	private static final String KEY_TEMPERATURE_UNIT = PREFERENCE_ROOT + "temperature_unit";
	private static final String KEY_SPEED_UNIT = PREFERENCE_ROOT + "speed_unit";
	private static final String KEY_ELEVATION_UNIT = PREFERENCE_ROOT + "elevation_unit";
	private static final String KEY_LOCALE = PREFERENCE_ROOT + "locale";
	private static final String KEY_LAST_LAUNCHED_VERSION = PREFERENCE_ROOT + "last_launched_version";
	private static final String KEY_DISPLAY_BLOCK = PREFERENCE_ROOT + "display_block_";

	private PrivacyDao privacyDao;
	private SharedPreferences preferences;

	public OptionDao(Context context) {
		this.privacyDao = new PrivacyDao(context);
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public boolean getAcceptPrivacy() {
		return privacyDao.getAcceptPrivacy();
	}

	/** True when the user refused the use of location or of identifiers; no choice yet is no refusal. */
	public boolean getOptOut() {
		return privacyDao.getOptOut();
	}

	public boolean getAutolocation() {
		return preferences.getBoolean(KEY_AUTOLOCATION, Config.DEFAULT_AUTOGPS);
	}

	public void saveAutoLocation(boolean autolocation) {
		preferences.edit().putBoolean(KEY_AUTOLOCATION, autolocation).commit();
	}

	/** 0 °C, 1 °F. */
	public int getTemperatureUnit() {
		return preferences.getInt(KEY_TEMPERATURE_UNIT, Config.DEFAULT_TEMPERATURE_UNIT);
	}

	public void saveTemperatureUnit(Integer unit) {
		preferences.edit().putInt(KEY_TEMPERATURE_UNIT, unit).commit();
	}

	/** 0 km/h, 1 mph, 2 m/s, 3 kts, 4 Bft. */
	public int getSpeedUnit() {
		return preferences.getInt(KEY_SPEED_UNIT, Config.DEFAULT_SPEED_UNIT);
	}

	public void saveSpeedUnit(Integer unit) {
		preferences.edit().putInt(KEY_SPEED_UNIT, unit).commit();
	}

	/** 0 metres, 1 feet. */
	public int getElevationUnit() {
		return preferences.getInt(KEY_ELEVATION_UNIT, 0);
	}

	/** Config.FORCE_LANGUAGE when set, else the locale the user chose ("fr_FR"), else null. */
	public String getLocale() {
		return Config.FORCE_LANGUAGE != null ? Config.FORCE_LANGUAGE : preferences.getString(KEY_LOCALE, null);
	}

	public void saveLocale(String locale) {
		preferences.edit().putString(KEY_LOCALE, locale).commit();
	}

	public String getLastLaunchedVersion() {
		return preferences.getString(KEY_LAST_LAUNCHED_VERSION, null);
	}

	public void setLastLaunchedVersion(String version) {
		preferences.edit().putString(KEY_LAST_LAUNCHED_VERSION, version).commit();
	}

	/** Whether the stream shows a block (0 maps, 1 videos, 2 webcams, 3 animations, 4 slopes, 5 waters, 6 pollens, 7 pollutants); shown by default. */
	public boolean getDisplayBlock(int block) {
		return preferences.getBoolean(KEY_DISPLAY_BLOCK + block, true);
	}

	public void setDisplayBlock(int block, boolean visible) {
		preferences.edit().putBoolean(KEY_DISPLAY_BLOCK + block, visible).commit();
	}
}
