package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bathing water: {"name","type":"lake"|"river"|"pool","temperature" (°C),"date"}; stored with
 * the same keys but the date, which nothing shows.
 */
public class Water {

	public static final String TYPE_RIVER = "river";
	public static final String TYPE_POOL = "pool";

	private String name;
	private String type;
	private Integer temperature;

	public Water(JSONObject json) throws JSONException {
		name = json.getString("name");
		type = json.optString("type");
		temperature = json.isNull("temperature") ? null : json.getInt("temperature");
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("type", type);
		json.put("temperature", temperature);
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
}
