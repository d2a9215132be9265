package com.ixdalio.meteocommon.model;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One radar animation: the frame images in time order, a background drawn under them and a
 * foreground (borders, towns) drawn over them, all downloaded into the cache "maps" directory,
 * and when it was loaded (a radar older than 10 minutes is loaded again).
 */
public class Radar {

	/** A downloaded image; date is the frame's time, null for background and foreground. */
	public static class Frame {

		private File file;
		private Date date;

		public Frame(File file, Date date) {
			this.file = file;
			this.date = date;
		}

		public File getFile() {
			return file;
		}

		public Date getDate() {
			return date;
		}

		JSONObject getJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("file", file.getAbsolutePath());
			if (date != null) {
				json.put("date", date.getTime());
			}
			return json;
		}

		static Frame fromJson(JSONObject json) throws JSONException {
			return json == null ? null : new Frame(new File(json.getString("file")), json.has("date") ? new Date(json.getLong("date")) : null);
		}
	}

	private Calendar loadDate;
	private Frame background;
	private Frame foreground;
	private List<Frame> frames = new ArrayList<>();

	public Calendar getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(Calendar loadDate) {
		this.loadDate = loadDate;
	}

	public Frame getBackground() {
		return background;
	}

	public Frame getForeground() {
		return foreground;
	}

	public List<Frame> getFrames() {
		return frames;
	}

	/**
	 * Reads the members of content.map (the caller opens and closes the object):
	 * {"title","background","foreground","frames":[{"date" (UTC),"image"}]} for a radar of frames,
	 * {"title","movie"} for a movie map. The images are downloaded into cache/maps; a frame that
	 * fails to download is left out. The caller stamps the map id and the load date.
	 */
	public static RadarVideo getMapFromJsonReader(Context context, JsonReader reader, String mapid) throws IOException, ParseException {
		RadarVideo video = new RadarVideo();
		Radar radar = null;
		File dir = new File(context.getCacheDir(), "maps");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else if (name.equals("title")) {
				video.setTitle(reader.nextString());
			} else if (name.equals("movie")) {
				video.setMovie(reader.nextString());
			} else if (name.equals("background") || name.equals("foreground")) {
				if (radar == null) {
					radar = new Radar();
				}
				Frame frame = download(dir, reader.nextString(), null);
				if (name.equals("background")) {
					radar.background = frame;
				} else {
					radar.foreground = frame;
				}
			} else if (name.equals("frames")) {
				if (radar == null) {
					radar = new Radar();
				}
				reader.beginArray();
				while (reader.hasNext()) {
					String image = null;
					Date date = null;
					reader.beginObject();
					while (reader.hasNext()) {
						String key = reader.nextName();
						if (reader.peek() == JsonToken.NULL) {
							reader.nextNull();
						} else if (key.equals("image")) {
							image = reader.nextString();
						} else if (key.equals("date")) {
							date = sdf.parse(reader.nextString());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					Frame frame = image == null ? null : download(dir, image, date);
					if (frame != null) {
						radar.frames.add(frame);
					}
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		video.setRadar(radar);
		return video;
	}

	/** The image at url saved as cache/maps/md5(url).ext; null when the download fails. */
	private static Frame download(File dir, String url, Date date) {
		int dot = url.lastIndexOf('.');
		String ext = dot > url.lastIndexOf('/') && dot < url.length() - 1 ? url.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "") : "img";
		File file = new File(dir, MdUtil.md5(url) + "." + ext);
		return NetworkUtil.downloadFile(url, file) ? new Frame(file, date) : null;
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (loadDate != null) {
			json.put("loadDate", loadDate.getTimeInMillis());
		}
		if (background != null) {
			json.put("background", background.getJson());
		}
		if (foreground != null) {
			json.put("foreground", foreground.getJson());
		}
		JSONArray array = new JSONArray();
		for (Frame frame : frames) {
			array.put(frame.getJson());
		}
		json.put("frames", array);
		return json;
	}

	public static Radar fromJson(JSONObject json) throws JSONException {
		Radar radar = new Radar();
		if (json.has("loadDate")) {
			radar.loadDate = Calendar.getInstance();
			radar.loadDate.setTimeInMillis(json.getLong("loadDate"));
		}
		radar.background = Frame.fromJson(json.optJSONObject("background"));
		radar.foreground = Frame.fromJson(json.optJSONObject("foreground"));
		JSONArray array = json.getJSONArray("frames");
		for (int i = 0; i < array.length(); i++) {
			radar.frames.add(Frame.fromJson(array.getJSONObject(i)));
		}
		return radar;
	}
}
