/*
 * Maps each widget id to a MeteoAddress and each geonameid to its latest Live, both as JSON
 * strings in the package-named private SharedPreferences. Widgets showing the same place share one
 * Live entry, since the live key depends only on the address's geonameid, not on the widget id.
 * Reads return null on absent or unparsable data, and writes log and skip on JSON errors.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For the home-screen widgets: the place of each widget ("appwidget_address_<widgetId>",
 * MeteoAddress JSON) and the last observation of each place ("live_<geonameid>", Live JSON).
 */
public class LiveDao {

	private static final String PREFERENCE_ADDRESS = "appwidget_address_";
	private static final String PREFERENCE_LIVE = "live_";

	private SharedPreferences preferences;

	public LiveDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public MeteoAddress getAppwidgetAddress(int widgetId) {
		// Widget 12 reads key "appwidget_address_12", and a widget never saved yields null.
		String json = preferences.getString(PREFERENCE_ADDRESS + widgetId, null);
		try {
			return json == null ? null : MeteoAddress.fromJSONObject(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public void saveAppwidgetAddress(int widgetId, MeteoAddress address) {
		try {
			preferences.edit().putString(PREFERENCE_ADDRESS + widgetId, address.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "LiveDao.saveAppwidgetAddress: JSONException", e);
		}
	}

	public void deleteAppwidgetAddress(int widgetId) {
		preferences.edit().remove(PREFERENCE_ADDRESS + widgetId).commit();
	}

	/** Null for a null address or when none is stored. */
	public Live getLive(MeteoAddress address) {
		String json = address == null ? null : preferences.getString(PREFERENCE_LIVE + address.getGeonameid(), null);
		try {
			// A ParseException from the Live constructor is mapped to null like a JSON error.
			return json == null ? null : new Live(new JSONObject(json), null);
		} catch (JSONException | ParseException e) {
			return null;
		}
	}

	public void saveLive(Live live) {
		try {
			// The key comes from the Live's own address, so saving overwrites whatever was stored
			// for that geonameid.
			preferences.edit().putString(PREFERENCE_LIVE + live.getAddress().getGeonameid(), live.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "LiveDao.saveLive: JSONException", e);
		}
	}

	public void deleteLive(MeteoAddress address) {
		preferences.edit().remove(PREFERENCE_LIVE + address.getGeonameid()).commit();
	}
}
