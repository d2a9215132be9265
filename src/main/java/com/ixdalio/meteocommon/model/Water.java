package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bathing water: {"name","type":"lake"|"river"|"pool","temperature" (°C),"date"};
 * stored with the same keys.
 */
public class Water {

	public static final String TYPE_LAKE = "lake";
	public static final String TYPE_RIVER = "river";
	public static final String TYPE_POOL = "pool";

	private String name;
	private String type;
	private Integer temperature;
	private Date date;

	public Water(JSONObject json) throws JSONException, ParseException {
		name = json.getString("name");
		type = json.optString("type");
		temperature = json.isNull("temperature") ? null : json.getInt("temperature");
		date = json.isNull("date") ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date"));
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("type", type);
		json.put("temperature", temperature);
		json.put("date", date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		return json;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/** °C, null when unknown. */
	public Integer getTemperature() {
		return temperature;
	}

	/** When the temperature was measured. */
	public Date getDate() {
		return date;
	}
}
