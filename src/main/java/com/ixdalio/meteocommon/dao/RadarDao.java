package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.util.StringUtil;
import com.ixdalio.meteocommon.model.Radar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Radar (frame list, background, foreground, load date) as a JSON file; the images stay where
 * Radar downloaded them.
 */
public class RadarDao {

	public RadarDao(Context context) {
	}

	/** Null when the file is missing or unreadable. */
	public Radar getRadar(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			return Radar.fromJson(new JSONObject(StringUtil.getString(new FileInputStream(file))));
		} catch (IOException | JSONException e) {
			Log.e("IDMOBILE", "RadarDao.getRadar: cannot read " + file, e);
			return null;
		}
	}

	/** Creates the file's directory if needed. */
	public void saveRadar(Radar radar, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(radar.getJson().toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException | JSONException e) {
			Log.e("IDMOBILE", "RadarDao.saveRadar: cannot write " + file, e);
		}
	}
}
