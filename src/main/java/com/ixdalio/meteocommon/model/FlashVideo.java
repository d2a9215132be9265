package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weather video ("flash") or animation of the flash list:
 * {"title","thumbnail" (URL),"description","width","name","bitrate","movie" (URL),
 * "type":"flash"|"animation","date":"yyyy-MM-dd HH:mm:ss"}. Stored with the keys the app uses
 * (title, thumbnail, movie, date) plus "thumbnail_file".
 */
public class FlashVideo extends Video {

	/** File-name endings of the movie qualities, by quality: 0 on mobile data, 2 on Wi-Fi. */
	private static final String[] QUALITY_SUFFIXES = { "_lowest", "_low", "_high" };

	private static final String QUALITY_ENDING = "(_lowest|_low|_medium|_high)(\\.\\w+)$";

	private String thumbnail;

	public FlashVideo(JSONObject json) throws JSONException, ParseException {
		title = json.optString("title");
		thumbnail = json.optString("thumbnail", null);
		movie = json.isNull("movie") ? null : json.getString("movie");
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date"));
		thumbnailFile = json.optString("thumbnail_file", null);
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("thumbnail", thumbnail);
		json.put("movie", movie);
		json.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}

	/** Thumbnail URL. */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * The movie URL asking for another quality: "..._lowest.mp4" becomes "..._high.mp4" for
	 * quality 2. A URL without a known quality ending is returned unchanged.
	 */
	public static String forceQualityForMovie(String movie, int quality) {
		if (quality < 0 || quality >= QUALITY_SUFFIXES.length) {
			return movie;
		}
		return movie.replaceFirst(QUALITY_ENDING, QUALITY_SUFFIXES[quality] + "$2");
	}
}
