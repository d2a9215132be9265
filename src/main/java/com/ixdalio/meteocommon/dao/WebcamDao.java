package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.MdUtil;
import com.ixdalio.meteocommon.model.WebcamVideo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The last webcam list, for one place: "webcam_list" (JSON array of WebcamVideo),
 * "webcam_geonameid" and "webcam_updated". Webcam images are cached as cache/webcams/md5(url).jpg.
 */
public class WebcamDao {

	private static final String WEBCAMS_DIRECTORY = "webcams";

	private static final String PREFERENCE_ROOT = "webcam_";
	private static final String KEY_LIST = PREFERENCE_ROOT + "list";
	private static final String KEY_GEONAMEID = PREFERENCE_ROOT + "geonameid";
	private static final String KEY_UPDATED = PREFERENCE_ROOT + "updated";

	private Context context;
	private SharedPreferences preferences;

	public WebcamDao(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Replaces the stored list with the webcams of geonameid, loaded now. */
	public void saveWebcams(String geonameid, List<WebcamVideo> webcams) {
		JSONArray array = new JSONArray();
		try {
			for (WebcamVideo webcam : webcams) {
				array.put(webcam.getJson());
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "WebcamDao.saveWebcams: JSONException", e);
			return;
		}
		DaoUtil.putDate(preferences.edit(), KEY_UPDATED, new Date())
				.putString(KEY_GEONAMEID, geonameid)
				.putString(KEY_LIST, array.toString()).commit();
	}

	/** Empty, never null, when none are stored. */
	public List<WebcamVideo> getWebcams() {
		List<WebcamVideo> webcams = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(preferences.getString(KEY_LIST, "[]"));
			for (int i = 0; i < array.length(); i++) {
				webcams.add(new WebcamVideo(array.getJSONObject(i)));
			}
		} catch (JSONException | ParseException e) {
			Log.e("IDMOBILE", "WebcamDao.getWebcams: cannot read", e);
		}
		return webcams;
	}

	public String getWebcamsGeonameid() {
		return preferences.getString(KEY_GEONAMEID, null);
	}

	public Date getWebcamsUpdatedDate() {
		return DaoUtil.getDate(preferences, KEY_UPDATED);
	}

	/** Where the image at url is (or will be) cached. */
	public File getFileForWebcamImage(String url) {
		return new File(context.getCacheDir(), WEBCAMS_DIRECTORY + "/" + MdUtil.md5(url) + ".jpg");
	}
}
