package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices, in the app's preferences file. meteocommon.dao.OptionDao reads the
 * same keys, so both DAOs always agree. The two uses are Booleans: null means the user was never
 * asked.
 */
public class PrivacyDao {

	public static final String KEY_ACCEPT_PRIVACY = "privacy_accepted";
	public static final String KEY_USE_LOCATION = "privacy_use_location";
	public static final String KEY_USE_IDENTIFIERS = "privacy_use_identifiers";

	private SharedPreferences preferences;

	public PrivacyDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public boolean getAcceptPrivacy() {
		return preferences.getBoolean(KEY_ACCEPT_PRIVACY, false);
	}

	public void saveAcceptPrivacy(boolean accept) {
		preferences.edit().putBoolean(KEY_ACCEPT_PRIVACY, accept).commit();
	}

	public Boolean getUseLocation() {
		return getBoolean(KEY_USE_LOCATION);
	}

	public void setUseLocation(boolean useLocation) {
		preferences.edit().putBoolean(KEY_USE_LOCATION, useLocation).commit();
	}

	public Boolean getUseIdentifiers() {
		return getBoolean(KEY_USE_IDENTIFIERS);
	}

	public void setUseIdentifiers(boolean useIdentifiers) {
		preferences.edit().putBoolean(KEY_USE_IDENTIFIERS, useIdentifiers).commit();
	}

	/**
	 * Opted out = refused the use of location or of identifiers; a choice never made is no
	 * refusal.
	 */
	public boolean getOptOut() {
		return Boolean.FALSE.equals(getUseLocation()) || Boolean.FALSE.equals(getUseIdentifiers());
	}

	private Boolean getBoolean(String key) {
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}
}
