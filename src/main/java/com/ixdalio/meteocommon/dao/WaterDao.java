/*
 * Caches the bathing-water list of each place and language, with its save time, in the
 * package-named private SharedPreferences, using the same date-then-list layout as SlopeDao. The
 * read checks expiry through DaoUtil before parsing. The write serialises every Water first and
 * only then stores the date and the list in one commit.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bathing waters near a place, per language: "water_list_<geonameid>_<lang>" (JSON array of
 * Water) and "water_date_<geonameid>_<lang>" (when saved); kept one hour.
 */
public class WaterDao {

	private static final String PREFERENCE_ROOT = "water_";
	private static final String PREFERENCE_LIST = PREFERENCE_ROOT + "list_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";

	private SharedPreferences preferences;

	public WaterDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Null when none are stored for the place or they are more than an hour old. */
	public List<Water> getWaters(MeteoAddress address, String lang) {
		// Place 2988507 in "fr" gives the suffix "2988507_fr", so each language has its own list
		// and date; a null lang becomes the text "null".
		String suffix = address.getGeonameid() + "_" + lang;
		if (DaoUtil.isExpired(DaoUtil.getDate(preferences, PREFERENCE_DATE + suffix))) {
			return null;
		}
		try {
			// A missing list parses as empty, and any unreadable element makes the method return
			// null.
			JSONArray array = new JSONArray(preferences.getString(PREFERENCE_LIST + suffix, "[]"));
			List<Water> waters = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				waters.add(new Water(array.getJSONObject(i)));
			}
			return waters;
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveWaters(List<Water> waters, MeteoAddress address, String lang) {
		String suffix = address.getGeonameid() + "_" + lang;
		JSONArray array = new JSONArray();
		try {
			for (Water water : waters) {
				array.put(water.getJson());
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "WaterDao.saveWaters: JSONException", e);
			return;
		}
		DaoUtil.putDate(preferences.edit(), PREFERENCE_DATE + suffix, new Date())
				.putString(PREFERENCE_LIST + suffix, array.toString()).commit();
	}
}
