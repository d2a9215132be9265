/*
 * Turns one resort report into plain int fields and writes it back with getJson, so a report read
 * from the server can be stored and later rebuilt by the same constructor. Only the name is
 * required; every other number falls back to 0 when absent. getJson writes all three run groups as
 * nested objects, even when the source had none.
 */
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ski resort's report: {"name","altitudeMin","altitudeMax" (m),"snowMin","snowMax" (cm),
 * "alpine":{"open","total"},"crosscountry":{...},"sledge":{...},"date"}; stored with the same
 * keys but the date, which nothing shows. Runs are alpine ski, cross-country ski and sledge
 * (toboggan) runs.
 */
public class Slope {

	private String name;
	private int altitudeMin, altitudeMax, snowMin, snowMax;
	private int alpineOpen, alpineTotal, crosscountryOpen, crosscountryTotal, sledgeOpen, sledgeTotal;

	/**
	 * getString throws JSONException when "name" is absent, so a report without a name fails as a
	 * whole; optInt yields 0 for an absent or non-numeric value, e.g. no "snowMax" reads as 0 cm.
	 */
	public Slope(JSONObject json) throws JSONException {
		name = json.getString("name");
		altitudeMin = json.optInt("altitudeMin");
		altitudeMax = json.optInt("altitudeMax");
		snowMin = json.optInt("snowMin");
		snowMax = json.optInt("snowMax");
		// optJSONObject returns null for a missing group, and the checks below turn that into 0
		// open of 0 total, the same values as {"open":0,"total":0}; after parsing the two cases
		// cannot be told apart.
		JSONObject alpine = json.optJSONObject("alpine"), crosscountry = json.optJSONObject("crosscountry"), sledge = json.optJSONObject("sledge");
		alpineOpen = alpine == null ? 0 : alpine.optInt("open");
		alpineTotal = alpine == null ? 0 : alpine.optInt("total");
		crosscountryOpen = crosscountry == null ? 0 : crosscountry.optInt("open");
		crosscountryTotal = crosscountry == null ? 0 : crosscountry.optInt("total");
		sledgeOpen = sledge == null ? 0 : sledge.optInt("open");
		sledgeTotal = sledge == null ? 0 : sledge.optInt("total");
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("altitudeMin", altitudeMin);
		json.put("altitudeMax", altitudeMax);
		json.put("snowMin", snowMin);
		json.put("snowMax", snowMax);
		// The groups are rebuilt in the nested shape the constructor reads, so new
		// Slope(slope.getJson()) gives back the same name, altitudes, snow depths and run counts.
		json.put("alpine", new JSONObject().put("open", alpineOpen).put("total", alpineTotal));
		json.put("crosscountry", new JSONObject().put("open", crosscountryOpen).put("total", crosscountryTotal));
		json.put("sledge", new JSONObject().put("open", sledgeOpen).put("total", sledgeTotal));
		return json;
	}

	public String getName() { return name; }
	/** Metres. */
	public int getAltitudeMin() { return altitudeMin; }
	public int getAltitudeMax() { return altitudeMax; }
	/** Centimetres. */
	public int getSnowMin() { return snowMin; }
	public int getSnowMax() { return snowMax; }
	public int getAlpineOpen() { return alpineOpen; }
	public int getAlpineTotal() { return alpineTotal; }
	public int getCrosscountryOpen() { return crosscountryOpen; }
	public int getCrosscountryTotal() { return crosscountryTotal; }
	public int getSledgeOpen() { return sledgeOpen; }
	public int getSledgeTotal() { return sledgeTotal; }
}
