/*
 * Persists a single Forecasts object as a JSON string in the package-named private
 * SharedPreferences, so each save overwrites the previous forecast whatever place it was for.
 * Reading parses the string back and turns any parse failure into null.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Forecasts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last forecast shown, whatever its place: one slot, "forecast_last" (Forecasts JSON).
 */
public class ForecastDao {

	private static final String KEY_FORECASTS = "forecast_last";

	private SharedPreferences preferences;

	public ForecastDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Null when none was saved or it cannot be read. */
	public Forecasts getForecasts() {
		String json = preferences.getString(KEY_FORECASTS, null);
		try {
			return json == null ? null : new Forecasts(new JSONObject(json));
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ForecastDao.getForecasts: JSONException", e);
			return null;
		}
	}

	public void saveForecasts(Forecasts forecasts) {
		try {
			// commit() writes synchronously; if getJson throws, nothing is written and the earlier
			// forecast stays.
			preferences.edit().putString(KEY_FORECASTS, forecasts.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ForecastDao.saveForecasts: JSONException", e);
		}
	}
}
