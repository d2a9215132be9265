/*
 * Reads one webcam entry into the fields that players use and writes it back with getJson, so the
 * same constructor rebuilds it from storage. The content URL lands in either image or movie, which
 * decides getVideoType. The title falls back from name to place to provider.
 */
package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A webcam of the webcam list: {"date","preview_url","name","provider","place",
 * "content_type":"Image"|"Animation","content_url"}, stored with "thumbnail_file" added.
 * An "Animation" plays content_url as a movie, an "Image" shows content_url as a still.
 */
public class WebcamVideo extends Video {

	private String name;
	private String provider;
	private String place;
	private String previewUrl;
	private String contentType;
	private String contentUrl;

	/**
	 * "date" is required: a missing key or unparseable text throws, and the whole entry fails.
	 */
	public WebcamVideo(JSONObject json) throws JSONException, ParseException {
		// Also reads "2017-06-07 06:45:28.0": parsing stops after the seconds.
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date"));
		// A null fallback keeps an absent URL null instead of "", so getVideoType and the players
		// see that there is none.
		previewUrl = json.optString("preview_url", null);
		name = json.optString("name");
		provider = json.optString("provider");
		place = json.optString("place");
		contentType = json.optString("content_type");
		contentUrl = json.optString("content_url", null);
		thumbnailFile = json.optString("thumbnail_file", null);
		// Only the exact string "Image" gives a still; any other type, including an empty one,
		// routes the URL to movie.
		if ("Image".equals(contentType)) {
			image = contentUrl;
		} else {
			movie = contentUrl;
		}
		// optString gives "" for absent keys, so name and place are never null here; e.g. name ""
		// and place "Lake" give the title "Lake".
		title = name.length() > 0 ? name : place.length() > 0 ? place : provider;
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		json.put("preview_url", previewUrl);
		json.put("name", name);
		json.put("provider", provider);
		json.put("place", place);
		json.put("content_type", contentType);
		json.put("content_url", contentUrl);
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}

	public String getName() {
		return name;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	/** "Image" or "Animation". */
	public String getContentType() {
		return contentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
