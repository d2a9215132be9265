package com.ixdalio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads of the server's JSON: MySQL dates ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", in the device's
 * time zone) and integers that may be missing.
 */
public class JSONUtil {

	private static final String MYSQL_DATE = "yyyy-MM-dd";
	private static final String MYSQL_DATETIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Throws JSONException when the value is missing or not a date.
	 */
	public static Date getMysqlDate(JSONObject json, String key) throws JSONException {
		String value = json.getString(key);
		try {
			return new SimpleDateFormat(MYSQL_DATE, Locale.US).parse(value);
		} catch (ParseException e) {
			throw new JSONException("JSONUtil.getMysqlDate: " + key + " is not a date: " + value);
		}
	}

	/**
	 * Null when the value is missing or JSON null; a value that is not a date throws.
	 */
	public static Date optMysqlDate(JSONObject json, String key) throws ParseException {
		return json.isNull(key) ? null : new SimpleDateFormat(MYSQL_DATE, Locale.US).parse(json.optString(key));
	}

	public static Date optMysqlDatetime(JSONObject json, String key) throws ParseException {
		return json.isNull(key) ? null : new SimpleDateFormat(MYSQL_DATETIME, Locale.US).parse(json.optString(key));
	}

	/**
	 * Unlike JSONObject.optInt, a missing, null or non-numeric value gives null, not 0.
	 */
	public static Integer optInt(JSONObject json, String key) {
		if (json.isNull(key)) {
			return null;
		}
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
