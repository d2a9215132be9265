package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Video;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The last flash list of each type ("flash" videos, "animation"s): "flash_list_<type>" (JSON
 * array of FlashVideo), with the country and language it was asked for and when
 * ("flash_country_<type>", "flash_language_<type>", "flash_updated_<type>").
 */
public class FlashDao {

	private static final String PREFERENCE_ROOT = "flash_";
	private static final String PREFERENCE_LIST = PREFERENCE_ROOT + "list_";
	private static final String PREFERENCE_COUNTRY = PREFERENCE_ROOT + "country_";
	private static final String PREFERENCE_LANGUAGE = PREFERENCE_ROOT + "language_";
	private static final String PREFERENCE_UPDATED = PREFERENCE_ROOT + "updated_";

	private SharedPreferences preferences;

	public FlashDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void saveFlashes(String type, List<FlashVideo> flashes, String country, String language) {
		JSONArray array = new JSONArray();
		try {
			for (FlashVideo flash : flashes) {
				array.put(flash.getJson());
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "FlashDao.saveFlashes: JSONException", e);
			return;
		}
		DaoUtil.putDate(preferences.edit(), PREFERENCE_UPDATED + type, new Date())
				.putString(PREFERENCE_LIST + type, array.toString())
				.putString(PREFERENCE_COUNTRY + type, country)
				.putString(PREFERENCE_LANGUAGE + type, language).commit();
	}

	/**
	 * The FlashVideos of a type, empty (never null) when none are stored. Typed by the caller:
	 * the same list is read as List<FlashVideo> and as List<Video>.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Video> List<T> getFlashes(String type) {
		List<FlashVideo> flashes = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(preferences.getString(PREFERENCE_LIST + type, "[]"));
			for (int i = 0; i < array.length(); i++) {
				flashes.add(new FlashVideo(array.getJSONObject(i)));
			}
		} catch (JSONException | ParseException e) {
			Log.e("IDMOBILE", "FlashDao.getFlashes: cannot read " + type, e);
		}
		return (List<T>) (List<?>) flashes;
	}

	public String getFlashesCountry() {
		return preferences.getString(PREFERENCE_COUNTRY + "flash", null);
	}

	public String getFlashesLanguage() {
		return preferences.getString(PREFERENCE_LANGUAGE + "flash", null);
	}

	public Date getFlashesUpdatedDate() {
		return DaoUtil.getDate(preferences, PREFERENCE_UPDATED + "flash");
	}

	public String getAnimationCountry() {
		return preferences.getString(PREFERENCE_COUNTRY + "animation", null);
	}
}
