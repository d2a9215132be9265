/*
 * Holds the latest observation for a place and writes it back with getJson. A stored copy is read
 * through the same constructor with a null address, which then reads the saved "address" object.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest observation near a place, for the widget: {"name" (station),"temperature" (°C),
 * "symbol" (1..58),"date"}. Stored with the same keys plus "address".
 */
public class Live {

	private MeteoAddress address;
	private String name;
	private Integer temperature;
	private int symbol;
	private Date date;

	public Live(JSONObject json, MeteoAddress address) throws JSONException, ParseException {
		// A given address wins; with null, the JSON must hold an "address" object or a
		// JSONException is thrown.
		this.address = address != null ? address : MeteoAddress.fromJSONObject(json.getJSONObject("address"));
		name = json.isNull("name") ? null : json.getString("name");
		temperature = json.isNull("temperature") ? null : json.getInt("temperature");
		// symbol is required, unlike the other keys.
		symbol = json.getInt("symbol");
		date = JSONUtil.optMysqlDatetime(json, "date");
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("address", address.getJson());
		json.put("name", name);
		// A null value removes the key, which isNull reads back as null in the constructor.
		json.put("temperature", temperature);
		json.put("symbol", symbol);
		json.put("date", date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
		return json;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	/** °C, null when the station has none. */
	public Integer getTemperature() {
		return temperature;
	}

	public int getSymbol() {
		return symbol;
	}

	public Date getDate() {
		return date;
	}
}
