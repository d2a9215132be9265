/*
 * Caches the slope list of each place and its save time under keys built from the geonameid, in
 * the package-named private SharedPreferences. getSlopes checks the stored date with
 * DaoUtil.isExpired before it parses the list, so a stale entry returns null rather than old data.
 * saveSlopes writes the date and the list through one editor and one commit.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ski slopes near a place: "slope_list_<geonameid>" (JSON array of Slope) and
 * "slope_date_<geonameid>" (when saved); kept one hour.
 */
public class SlopeDao {

	private static final String PREFERENCE_ROOT = "slope_";
	private static final String PREFERENCE_LIST = PREFERENCE_ROOT + "list_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";

	private SharedPreferences preferences;

	public SlopeDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Null when none are stored for the place or they are more than an hour old. */
	public List<Slope> getSlopes(MeteoAddress address) {
		if (DaoUtil.isExpired(DaoUtil.getDate(preferences, PREFERENCE_DATE + address.getGeonameid()))) {
			return null;
		}
		try {
			// The "[]" default turns a missing list into an empty result instead of a parse error,
			// but one unreadable element makes the whole read null.
			JSONArray array = new JSONArray(preferences.getString(PREFERENCE_LIST + address.getGeonameid(), "[]"));
			List<Slope> slopes = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				slopes.add(new Slope(array.getJSONObject(i)));
			}
			return slopes;
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveSlopes(List<Slope> slopes, MeteoAddress address) {
		JSONArray array = new JSONArray();
		try {
			for (Slope slope : slopes) {
				array.put(slope.getJson());
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "SlopeDao.saveSlopes: JSONException", e);
			// Returning before the editor is opened leaves the old list and date untouched when
			// any slope fails to serialise.
			return;
		}
		DaoUtil.putDate(preferences.edit(), PREFERENCE_DATE + address.getGeonameid(), new Date())
				.putString(PREFERENCE_LIST + address.getGeonameid(), array.toString()).commit();
	}
}
