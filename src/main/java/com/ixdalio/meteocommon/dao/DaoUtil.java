package com.ixdalio.meteocommon.dao;

import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the preferences file are strings "yyyy-MM-dd HH:mm:ss", as in the meteo DAOs.
 */
class DaoUtil {

	/** Lists of places (slopes, waters) are read again from the server after one hour. */
	static final long EXPIRATION_MILLISEC = 60 * 60 * 1000;

	static Date getDate(SharedPreferences preferences, String key) {
		String dateStr = preferences.getString(key, null);
		try {
			return dateStr == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	static SharedPreferences.Editor putDate(SharedPreferences.Editor editor, String key, Date date) {
		return editor.putString(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
	}

	/** True when the date is missing or more than EXPIRATION_MILLISEC old. */
	static boolean isExpired(Date date) {
		return date == null || System.currentTimeMillis() - date.getTime() > EXPIRATION_MILLISEC;
	}
}
