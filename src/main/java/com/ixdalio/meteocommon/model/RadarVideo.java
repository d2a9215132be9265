package com.ixdalio.meteocommon.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map of the map list: {"mapid":"I12","title","thumbnail" (URL),"movie" (URL, absent for a
 * map of frames)}. Stored with the same keys plus "date" and "thumbnail_file"; its Radar (the
 * frames) is stored apart, by RadarDao.
 */
public class RadarVideo extends Video {

	private String mapid;
	private String thumbnail;
	private Radar radar;

	public RadarVideo() {
	}

	/** Reads one map object, skipping unknown keys; dates are "yyyy-MM-dd HH:mm:ss". */
	public static RadarVideo fromJsonReader(JsonReader reader) throws IOException, ParseException {
		RadarVideo video = new RadarVideo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else if (name.equals("mapid")) {
				video.mapid = reader.nextString();
			} else if (name.equals("title")) {
				video.title = reader.nextString();
			} else if (name.equals("thumbnail")) {
				video.thumbnail = reader.nextString();
			} else if (name.equals("movie")) {
				video.movie = reader.nextString();
			} else if (name.equals("date")) {
				video.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(reader.nextString());
			} else if (name.equals("thumbnail_file")) {
				video.thumbnailFile = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return video;
	}

	public static RadarVideo fromJson(String json) throws IOException, ParseException {
		return fromJsonReader(new JsonReader(new StringReader(json)));
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("mapid", mapid);
		json.put("title", title);
		json.put("thumbnail", thumbnail);
		json.put("movie", movie);
		if (date != null) {
			json.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		}
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}

	public String getMapid() {
		return mapid;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setMovie(String movie) {
		this.movie = movie;
	}

	/** Thumbnail URL; "" or "null" when the server has none. */
	public String getThumbnail() {
		return thumbnail;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** The frames, null for a movie map or before they are loaded. */
	public Radar getRadar() {
		return radar;
	}

	public void setRadar(Radar radar) {
		this.radar = radar;
	}

	/** Maps are the same map when their ids match. */
	@Override
	public boolean equals(Object o) {
		return o instanceof RadarVideo && mapid != null && mapid.equals(((RadarVideo) o).mapid);
	}

	@Override
	public int hashCode() {
		return mapid == null ? 0 : mapid.hashCode();
	}
}
