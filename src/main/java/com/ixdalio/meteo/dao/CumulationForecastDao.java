/*
 * Stores Forecasts objects as JSON strings in the app's private SharedPreferences under
 * cumulation_forecast_<geonameid>_<cumulation>, with both parts taken from the forecast itself.
 * getBestForecast looks for a location's forecast at cumulation 1, then 3, then 6, and returns the
 * first one found. cleanup removes stored forecasts that no longer parse or that report themselves
 * out of date, and it and saveForecast must run on a background thread.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CumulationForecastDao {

	private static final boolean LOG = false;
	
	private static final String TAG = "IDMOBILE";
	
	private static final String PREFERENCE_ROOT = "cumulation_forecast_";
	
	private SharedPreferences preferences;		
	
	public CumulationForecastDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public void cleanup() {
		DebugUtil.assertBackgroundThread();
		// Matching keys are gathered while iterating the getAll snapshot, and they are all removed
		// afterwards through a single commit.
		List<String> toDelete = new ArrayList<>();
		Map<String, ?> all = preferences.getAll();
		for (Entry<String, ?> entry: all.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(PREFERENCE_ROOT)) {
				Forecasts forecast = getForecast(key);
				// Unparsable entries are removed along with outdated ones.
				if (forecast == null || forecast.isOutOfDate()) {
					toDelete.add(key);
				}
			}
		}
		if (toDelete.size() > 0) {
			SharedPreferences.Editor editor = preferences.edit();
			for (int i = 0; i < toDelete.size(); i++) {
				editor.remove(toDelete.get(i));
			}
			editor.commit();
		}
	}

	private String getKey(String geonameid, int cumulation) {
		return PREFERENCE_ROOT + geonameid + "_" + cumulation;
	}
	
	private String getKey(Forecasts forecasts) {
		return getKey(forecasts.getAddress().getGeonameid(), forecasts.getCumulation());
	}
	
	/**
	 * A null argument is ignored, and a JSONException from getJson leaves the stored value as it
	 * was without logging anything.
	 */
	public void saveForecast(Forecasts forecasts) {
		DebugUtil.assertBackgroundThread();
		if (forecasts != null) {
			String key = getKey(forecasts);
			try {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(key, forecasts.getJson().toString());
				editor.commit();
			} catch (JSONException e) {			
			}			
		}				
	}
	
	/**
	 * Returns null when the key is absent or the stored text cannot be read as JSON.
	 */
	public Forecasts getForecast(String key) {
		String forecastStr = preferences.getString(key, null);
		if (forecastStr != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(forecastStr).nextValue();
				return new Forecasts(json);
			} catch (JSONException e) {
				
			}
		}
		return null;
	}
	
	public Forecasts getForecast(String geonameid, int cumulation) {
		return getForecast(getKey(geonameid, cumulation)); 			
	}
	
	/**
	 * Gives null for a missing address or geonameid, or when none of the three entries exists;
	 * with only cumulations 3 and 6 stored, it returns the cumulation-3 forecast.
	 */
	public Forecasts getBestForecast(MeteoAddress meteoAddress) {
		if (meteoAddress == null) {
			return null;
		}
		if (meteoAddress.getGeonameid() == null) {
			return null;
		}
		Forecasts forecasts = getForecast(meteoAddress.getGeonameid(), 1);		
		if (forecasts == null) {
			forecasts = getForecast(meteoAddress.getGeonameid(), 3);
			if (forecasts == null) {
				forecasts = getForecast(meteoAddress.getGeonameid(), 6);
			}
		}
		return forecasts;		
	}
}
