/*
 * Caches radar maps in two places. Map descriptions go into the app's private SharedPreferences as
 * JSON: saveMaps writes a list as map_<position> plus map_updated and map_geonameid, and saveMap
 * writes a single one under map_id_<mapid>. Radar data goes to files under the cache directory at
 * maps/<mapid>.map through RadarDao. getMapByMapid searches the list from getMaps and attaches the
 * radar read from that map's file. deleteMaps clears every map_ key and the files in the maps
 * directory.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;

public class MapDao {

  private static final String PREFIX_MAP = "map_";

  public static final String MAPS_DIRECTORY = "maps";

  private static final boolean LOG = false;

  private Context context;

  public MapDao(Context context) {
    this.context = context;
  }

  /**
   * Looks the preferences up again on each call rather than keeping them in a field.
   */
  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  }

  /**
   * Mapid abc maps to <cacheDir>/maps/abc.map.
   */
  private File getFileForMap(String mapid) {
    return new File(context.getCacheDir(), MAPS_DIRECTORY + "/" + mapid + ".map");
  }

  public Radar getRadarForMapid(String mapid) {
    RadarDao dao = new RadarDao(context);
    return dao.getRadar(getFileForMap(mapid));
  }

  public void saveRadar(String mapid, Radar radar) {
    DebugUtil.assertBackgroundThread();
    RadarDao dao = new RadarDao(context);
    dao.saveRadar(radar, getFileForMap(mapid));
  }

  /**
   * Searches in list order and stops at the first matching mapid, then loads that map's radar from
   * its file; returns null when nothing matches. Only entries written by saveMaps are searched,
   * since getMaps does not read map_id_ keys.
   */
  public RadarVideo getMapByMapid(String mapid) {
    RadarVideo ret = null;
    List<RadarVideo> maps = getMaps();
    if (maps != null && maps.size() > 0) {
      for (int i = 0; ret == null && i < maps.size(); i++) {
        if (maps.get(i).getMapid().equals(mapid)) {
          ret = maps.get(i);
          ret.setRadar(getRadarForMapid(mapid));
        }
      }
    }
    return ret;
  }

  public List<RadarVideo> getMaps() {
    // By list position, as saveMaps stored them (the preferences hold them in no order)
    TreeMap<Integer, RadarVideo> ret = new TreeMap<>();
    for (String key : getPreferences().getAll().keySet()) {
      if (key.startsWith(PREFIX_MAP)) {
        if (!key.startsWith(PREFIX_MAP + "geonameid") && !key.startsWith(PREFIX_MAP + "updated")) {
          // Strips the prefix so map_12 leaves 12, while map_id_x leaves id_x and is skipped when
          // parseInt fails.
          String mapidstr = key.substring(PREFIX_MAP.length());
          try {
            // only numeric suffixes are map entries
            int index = Integer.parseInt(mapidstr);
            // An entry whose JSON fails to parse is logged and left out, so the result can hold
            // fewer maps than there are stored positions.
            String json = getPreferences().getString(key, null);
            try {
              ret.put(index, RadarVideo.fromJson(json));
            } catch (IOException e) {
              e.printStackTrace();
              Log.e("IDMOBILE", "MapDao.JSONException getting map", e);
            } catch (ParseException e) {
              e.printStackTrace();
              Log.e("IDMOBILE", "MapDao.ParseException getting map", e);
            }
          } catch (NumberFormatException nfe) {
          }
        }
      }
    }
    // Returns the maps in ascending position order, and an empty list rather than null when none
    // are stored.
    return new ArrayList<>(ret.values());
  }

  /**
   * The radar file is written before the JSON, so a JSONException still leaves the file saved but
   * no preference entry.
   */
  public void saveMap(RadarVideo radarVideo) {
    DebugUtil.assertBackgroundThread();
    String mapid = radarVideo.getMapid();
    saveRadar(mapid, radarVideo.getRadar());

    // Not "map_<mapid>": a numeric mapid would overwrite the list entry saved at that position
    String key = PREFIX_MAP + "id_" + mapid;
    SharedPreferences.Editor editor = getPreferences().edit();
    try {
      editor.putString(key, radarVideo.getJson().toString());
      editor.commit();
    } catch (JSONException e) {
      Log.e("IDMOBILE", "MapDao.saveMap: JSONException saving map", e);
    }
  }

  /**
   * Removals and puts share one editor and take effect in the single commit at the end. A
   * JSONException at item i stops the loop: items before i are still committed with the old
   * positions removed, but map_updated and map_geonameid are not changed.
   */
  public void saveMaps(String geonameid, List<RadarVideo> radarVideos) {
    DebugUtil.assertBackgroundThread();
    // This pattern must match the one in getMapsUpdatedDate, which parses the stored text back
    // into a date.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SharedPreferences.Editor editor = getPreferences().edit();
    // Keys are by list position, not mapid: those of a longer earlier list (another city's) go
    for (String key : getPreferences().getAll().keySet()) {
      // matches needs the whole key to fit, so only map_ followed by digits is removed, and
      // map_id_ and metadata keys stay.
      if (key.matches(PREFIX_MAP + "\\d+")) {
        editor.remove(key);
      }
    }
    try {
      for (int i = 0; i < radarVideos.size(); i++) {
        String key = PREFIX_MAP + i;
        editor.putString(key, radarVideos.get(i).getJson().toString());
      }
      editor.putString(PREFIX_MAP + "updated", sdf.format(new Date()));
      editor.putString(PREFIX_MAP + "geonameid", geonameid);
    } catch (JSONException e) {
      Log.e("IDMOBILE", "MapDao.saveMaps: JSONException saving map", e);
      e.printStackTrace();
    }

    editor.commit();
  }

  /**
   * Removes every map_ key, including map_id_ entries and the metadata, then deletes the files
   * inside the maps directory while leaving the directory itself.
   */
  public void deleteMaps() {
    DebugUtil.assertBackgroundThread();
    SharedPreferences.Editor editor = getPreferences().edit();
    for (String key : getPreferences().getAll().keySet()) {
      if (key.startsWith(PREFIX_MAP)) {
        editor.remove(key);
      }
    }
    editor.commit();

    File dir = new File(context.getCacheDir(), MAPS_DIRECTORY);
    if (dir.exists()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
        files[i].delete();
      }
    }
  }

  /**
   * Returns null when saveMaps has never stored a time or the stored text does not parse.
   */
  public Date getMapsUpdatedDate() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    String dateStr = getPreferences().getString(PREFIX_MAP + "updated", null);
    if (dateStr == null) {
      return null;
    }
    try {
      return sdf.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
      Log.e("IDMOBILE", "MapDao.ParseException parsing date " + dateStr, e);
    }
    return null;
  }

  /**
   * Gives the geonameid passed to the last saveMaps call, or null if there was none.
   */
  public String getMapsGeonameid() {
    return getPreferences().getString(PREFIX_MAP + "geonameid", null);
  }
}
