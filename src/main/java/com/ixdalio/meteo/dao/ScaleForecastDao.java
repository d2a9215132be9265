/*
 * Stores lists of ScaleForecast for each geonameid, type and subtype in the app's private
 * SharedPreferences. Each item is JSON under scale_data_<geonameid>_<type>_<subtype>_<index>, and
 * the save time goes under scale_date_<geonameid>_<type>_<subtype>. saveScaleForecasts first
 * deletes the group, then writes the items at indexes 0 upward and records the current time.
 * getScaleForecasts reads indexes from 0 until the first missing or unreadable entry, and getDate
 * returns the stored time.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScaleForecastDao {

  private static final String PREFERENCE_ROOT = "scale_";

  private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";

  private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";

  private static final boolean LOG = false;

  private SharedPreferences preferences;

  public ScaleForecastDao(Context context) {
    this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  }

  /**
   * Geonameid 42 with type a, subtype b and index 3 gives scale_data_42_a_b_3.
   */
  private String getDataItemKey(MeteoAddress meteoAddress, String type, String subtype, int index) {
    return getDataKey(meteoAddress, type, subtype) + index;
  }

  /**
   * The trailing underscore makes this the prefix up to the index, which deleteScaleForecasts uses
   * to find every item in the group.
   */
  private String getDataKey(MeteoAddress meteoAddress, String type, String subtype) {
    return PREFERENCE_DATA + meteoAddress.getGeonameid() + "_" + type + "_" + subtype + "_";
  }

  private String getDateKey(MeteoAddress meteoAddress, String type, String subtype) {
    return PREFERENCE_DATE + meteoAddress.getGeonameid() + "_" + type + "_" + subtype;
  }

  /**
   * Returns null when the key is absent, or when the text fails as JSON or ScaleForecast.fromJSON
   * throws ParseException.
   */
  public ScaleForecast getScaleForecast(String key) {
    String scaleForecastStr = preferences.getString(key, null);
    if (scaleForecastStr != null) {
      try {
        JSONObject json = (JSONObject) new JSONTokener(scaleForecastStr).nextValue();
        return ScaleForecast.fromJSON(json);
      } catch (ParseException | JSONException e) {
      }
    }
    return null;
  }

  /**
   * Returns null rather than an empty list when index 0 is absent; an unreadable entry ends the
   * list at that point, just as a missing one does.
   */
  public List<ScaleForecast> getScaleForecasts(MeteoAddress meteoAddress, String type, String subtype) {
    List<ScaleForecast> ret = null;
    boolean finished = false;
    int index = 0;
    // read consecutive indexed entries until the first missing one
    while (!finished) {
      String key = getDataItemKey(meteoAddress, type, subtype, index);
      ScaleForecast scaleForecast = getScaleForecast(key);
      if (scaleForecast == null) {
        finished = true;
      } else {
        if (ret == null) {
          ret = new ArrayList<>();
        }
        ret.add(scaleForecast);
      }
      index++;
    }
    return ret;
  }

  public Date getDate(MeteoAddress meteoAddress, String type, String subtype) {
    String key = getDateKey(meteoAddress, type, subtype);
    String dateStr = preferences.getString(key, null);
    if (dateStr != null) {
      // Same pattern as in saveDate, which wrote this text.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      try {
        return sdf.parse(dateStr);
      } catch (ParseException e) {
      }
    }
    return null;
  }

  /**
   * Formats in the default time zone, which getDate also uses for parsing.
   */
  private void saveDate(Date date, MeteoAddress meteoAddress, String type, String subtype) {
    DebugUtil.assertBackgroundThread();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SharedPreferences.Editor editor = preferences.edit();
    String key = getDateKey(meteoAddress, type, subtype);
    String value = sdf.format(date);
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Matching keys are collected from the getAll snapshot and removed in one commit; nothing is
   * written when none match.
   */
  public void deleteScaleForecasts(MeteoAddress meteoAddress, String type, String subtype) {
    DebugUtil.assertBackgroundThread();
    List<String> keys = new ArrayList<>();
    String dataKey = getDataKey(meteoAddress, type, subtype);
    String dateKey = getDateKey(meteoAddress, type, subtype);
    Map<String, ?> all = preferences.getAll();
    for (Entry<String, ?> entry: all.entrySet()) {
      String k = entry.getKey();
      if (k.startsWith(dataKey) || k.startsWith(dateKey)) {
        keys.add(k);
      }
    }
    if (keys.size() > 0) {
      SharedPreferences.Editor editor = preferences.edit();
      for (int i = 0; i < keys.size(); i++) {
        editor.remove(keys.get(i));
      }
      editor.commit();
    }
  }

  public void saveScaleForecasts(MeteoAddress meteoAddress, String type, String subtype, List<ScaleForecast> forecasts) {
    DebugUtil.assertBackgroundThread();
    // Deleting first keeps a shorter new list from leaving old higher-index items that
    // getScaleForecasts would still read. The date is recorded even when forecasts is null,
    // leaving a save time with no data.
    deleteScaleForecasts(meteoAddress, type, subtype);
    if (forecasts != null) {
      for (int i = 0; i < forecasts.size(); i++) {
        saveScaleForecast(forecasts.get(i), i, meteoAddress, type, subtype);
      }
    }
    saveDate(new Date(), meteoAddress, type, subtype);
  }

  public List<ScaleForecast> getScaleForecast(MeteoAddress meteoAddress, String type, String subtype) {
    return null;
  }

  /**
   * A JSONException skips this index without writing it, so later reads stop there and do not
   * return the items after it.
   */
  private void saveScaleForecast(ScaleForecast scaleForecast, int index, MeteoAddress meteoAddress, String type, String subtype) {
    DebugUtil.assertBackgroundThread();
    String key = getDataItemKey(meteoAddress, type, subtype, index);
    try {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(key, scaleForecast.getJSON().toString());
      editor.commit();
    } catch (JSONException e) {
    }
  }
}
