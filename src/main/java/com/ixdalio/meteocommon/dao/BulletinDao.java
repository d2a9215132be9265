/*
 * Caches one bulletin per place and language in the preferences file named after the package,
 * together with when that bulletin was last requested. Reads return null instead of throwing when
 * nothing is stored or the data cannot be parsed, and each write is committed at once.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bulletin per place and language ("bulletin_data_<geonameid>_<lang>", Bulletin JSON) and
 * when it was last asked for ("bulletin_request_<geonameid>_<lang>").
 */
public class BulletinDao {

	private static final String PREFERENCE_ROOT = "bulletin_";
	private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";
	private static final String PREFERENCE_REQUEST = PREFERENCE_ROOT + "request_";

	private SharedPreferences preferences;

	public BulletinDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * For example, geonameid 2988507 with lang "fr" gives "2988507_fr", so the bulletins of two
	 * languages for one place never overwrite each other.
	 */
	private static String getSuffix(MeteoAddress address, String lang) {
		return address.getGeonameid() + "_" + lang;
	}

	public Bulletin getBulletin(MeteoAddress address, String lang) {
		String json = preferences.getString(PREFERENCE_DATA + getSuffix(address, lang), null);
		try {
			// A corrupt entry or a bad date inside it also gives null, so callers cannot tell it
			// apart from no bulletin at all.
			return json == null ? null : new Bulletin(new JSONObject(json));
		} catch (JSONException | ParseException e) {
			return null;
		}
	}

	public void saveBulletin(MeteoAddress address, Bulletin bulletin, String lang) {
		try {
			// If getJson fails, nothing is written and the bulletin stored before stays in place.
			preferences.edit().putString(PREFERENCE_DATA + getSuffix(address, lang), bulletin.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "BulletinDao.saveBulletin: JSONException", e);
		}
	}

	public Date getRequestDate(MeteoAddress address, String lang) {
		// Null when the date was never set or its text cannot be parsed.
		return DaoUtil.getDate(preferences, PREFERENCE_REQUEST + getSuffix(address, lang));
	}

	public void setRequestDate(MeteoAddress address, String lang, Date date) {
		// DaoUtil stores the date as "yyyy-MM-dd HH:mm:ss" text, so milliseconds are lost.
		DaoUtil.putDate(preferences.edit(), PREFERENCE_REQUEST + getSuffix(address, lang), date).commit();
	}
}
