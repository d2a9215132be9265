package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Forecasts;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hourly forecast the charts are drawn from, for one place only: "chart_data" (Forecasts
 * JSON), "chart_geonameid" and "chart_updated" (when it was downloaded).
 */
public class ChartDao {

	private static final String PREFERENCE_ROOT = "chart_";
	private static final String KEY_DATA = PREFERENCE_ROOT + "data";
	private static final String KEY_GEONAMEID = PREFERENCE_ROOT + "geonameid";
	private static final String KEY_UPDATED = PREFERENCE_ROOT + "updated";

	private SharedPreferences preferences;

	public ChartDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Replaces the stored charts with those of geonameid, downloaded now. */
	public void saveCharts(String geonameid, Forecasts forecasts) {
		try {
			DaoUtil.putDate(preferences.edit(), KEY_UPDATED, new Date())
					.putString(KEY_GEONAMEID, geonameid)
					.putString(KEY_DATA, forecasts.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ChartDao.saveCharts: JSONException", e);
		}
	}

	/** Null when none were saved. */
	public Forecasts getCharts() {
		String json = preferences.getString(KEY_DATA, null);
		try {
			return json == null ? null : new Forecasts(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getChartGeonameid() {
		return preferences.getString(KEY_GEONAMEID, null);
	}

	public Date getChartUpdatedDate() {
		return DaoUtil.getDate(preferences, KEY_UPDATED);
	}
}
