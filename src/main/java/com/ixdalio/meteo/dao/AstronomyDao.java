/*
 * Caches daily astronomy records per location as JSON strings in the app's private
 * SharedPreferences, named after the package, under keys of the form astronomy_<geonameid>_<day>.
 * saveAstronomies turns each list position into a day slot, and getAstronomies reads the slots
 * back from day 0 until the first gap. cleanup finds every geonameid among the stored keys and
 * drops a location's slots once its day-0 record is dated before today. The writing methods and
 * cleanup assert a background thread, and each write is committed synchronously.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AstronomyDao {
	
	private static final String PREFERENCE_ROOT = "astronomy_";

	private static final boolean LOG = false;
	
	private static final String TAG = "IDMOBILE";
	
	private SharedPreferences preferences;
	
	public AstronomyDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public void cleanup() {
		DebugUtil.assertBackgroundThread();
		List<String> geonameids = getGeonameids();
		if (geonameids.size() > 0) {
			Date now = new Date();
			// Drops the time of day to get local midnight: at 15:30 today this gives 00:00 today,
			// so a record dated 00:00 today is not before it and is kept.
			Date dayDate = new Date(now.getYear(), now.getMonth(), now.getDate());		
			
			SharedPreferences.Editor editor = preferences.edit();
			for (int i = 0; i < geonameids.size(); i++) {
				// Only the day-0 entry is checked: when it predates today, or is missing or
				// unreadable, all ten day slots for that geonameid are removed together.
				String startKey = getKey(geonameids.get(i), 0);
				Astronomy astronomy = getAstronomy(startKey);
				if (astronomy == null || astronomy.getDate().before(dayDate)) {
					for (int j = 0; j < 10; j++) {
						String key = getKey(geonameids.get(i), j);
						editor.remove(key);
					}
				}
			}
			editor.commit();
		}
		
	}
	
	/**
	 * Collects each distinct geonameid once: keys astronomy_123_0 and astronomy_123_4 both yield
	 * 123, and the list is then returned holding just that one entry.
	 */
	private List<String> getGeonameids() {
		List<String> ret = new ArrayList<String>();
		Map<String, ?> all = preferences.getAll();
		for (Entry<String, ?> entry: all.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(PREFERENCE_ROOT)) {				
				String geonameid = getGeonameid(key);
				if (!ret.contains(geonameid)) {
					ret.add(geonameid);
				}
			}
		}	
		return ret;
	}
	
	private String getGeonameid(String key) {
		// For astronomy_123_4 the split gives three parts, and the middle one, 123, is returned;
		// any key without exactly three parts gives null.
		String[] split = key.split("_");
		if (split.length == 3) {
			return split[1];
		}
		return null;
	}
	
	/**
	 * For astronomy_123_4 this returns 4, and -1 when the key lacks three parts; a non-numeric
	 * third part makes parseInt throw NumberFormatException.
	 */
	private int getDayIndex(String key) {
		String[] split = key.split("_");
		if (split.length == 3) {
			return Integer.parseInt(split[2]);
		}
		return -1;
	}
	
	private String getKey(String geonameId, int day) {
		return PREFERENCE_ROOT + geonameId + "_" + day;
	}
	
	/**
	 * Returns at most ten records in day order and stops at the first missing slot, so with days
	 * 0, 1 and 3 stored only 0 and 1 come back. It gives null rather than an empty list when there
	 * is no address or no day-0 record.
	 */
	public List<Astronomy> getAstronomies(MeteoAddress meteoAddress) {
		if (meteoAddress == null) {
			return null;
		}
		List<Astronomy> ret = new ArrayList<Astronomy>();
		for (int i = 0; i < 10; i++) {
			String key = getKey(meteoAddress.getGeonameid(), i);		
			Astronomy astronomy = getAstronomy(key);
			if (astronomy == null) {
				break;
			}
			ret.add(astronomy);
		}
		if (ret.size() == 0) {
			return null;
		}
		return ret;		
	}
	
	public Astronomy getAstronomy(String key) {
		String astronomyStr = preferences.getString(key, null);
		if (astronomyStr == null) {
			return null;
		}
		return Astronomy.fromJson(astronomyStr);
	}
	
	/**
	 * List index i is stored as day slot i and each record is committed separately; slots at or
	 * past the list length keep whatever they held before.
	 */
	public void saveAstronomies(String geonameid, List<Astronomy> astronomies) {
		DebugUtil.assertBackgroundThread();
		if (astronomies != null) {
			for (int i = 0; i < astronomies.size(); i++) {
				String key = getKey(geonameid, i);
				saveAstronomy(key, astronomies.get(i));			
			}
		}
	}
	
	/**
	 * If the JSON cannot be built, the error is logged and the stored value under the key is left
	 * unchanged.
	 */
	public void saveAstronomy(String key, Astronomy astronomy) {
		DebugUtil.assertBackgroundThread();
		try {						
			JSONObject astronomyJson = astronomy.getJson();		
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, astronomyJson.toString());
			editor.commit();
		} catch (JSONException e) {
			Log.e(TAG, "AstronomyDao.saveAstronomy: JSONExeption getting json",  e);
		}				
	}
}
