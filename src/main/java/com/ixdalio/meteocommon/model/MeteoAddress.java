/*
 * Place value read from and written to JSON under the same keys, so fromJSONObject(getJson())
 * rebuilds an equal address when a city is set. equals and hashCode share two tiers: a geonameid
 * on either side decides alone; otherwise city, country and exact coordinates must match.
 * getAddressForList turns the place into the label of the place list.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place, as the server sends it and as it is stored:
 * {"geonameid":"2988507","city":"Paris","region":"Île-de-France","country":"FR",
 * "latitude":48.85341,"longitude":2.3488,"utcOffset":1.0} (utcOffset in hours).
 * Two addresses are the same place when their geonameids match; without geonameid, when city,
 * country and coordinates match.
 */
public class MeteoAddress {

	private String geonameid;
	private String city;
	private String region;
	private String countryISO2;
	private float latitude;
	private float longitude;
	private Float utcOffset;

	public MeteoAddress(String geonameid, String city, String region, String countryISO2, float latitude, float longitude, Float utcOffset) {
		this.geonameid = geonameid;
		this.city = city;
		this.region = region;
		this.countryISO2 = countryISO2;
		this.latitude = latitude;
		this.longitude = longitude;
		this.utcOffset = utcOffset;
	}

	public static MeteoAddress fromJSONObject(JSONObject json) throws JSONException {
		// city, latitude and longitude are required and throw JSONException when absent; the other
		// keys may be missing or null. Coordinates and offset are narrowed from double to float.
		return new MeteoAddress(json.isNull("geonameid") ? null : json.getString("geonameid"), json.getString("city"),
				json.isNull("region") ? null : json.getString("region"), json.isNull("country") ? null : json.getString("country"),
				(float) json.getDouble("latitude"), (float) json.getDouble("longitude"),
				json.isNull("utcOffset") ? null : (float) json.getDouble("utcOffset"));
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("geonameid", geonameid);
		json.put("city", city);
		json.put("region", region);
		json.put("country", countryISO2);
		json.put("latitude", (double) latitude);
		json.put("longitude", (double) longitude);
		// The Object cast sends the value through put(String, Object), where a null offset removes
		// the key rather than being unboxed.
		json.put("utcOffset", utcOffset == null ? null : (Object) (double) utcOffset);
		return json;
	}

	public String getGeonameid() {
		return geonameid;
	}

	public String getCity() {
		return city;
	}

	public String getAdministrativeAddress() {
		return region;
	}

	public String getCountryISO2() {
		return countryISO2;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public Float getUtcOffset() {
		return utcOffset;
	}

	/**
	 * "City, Region", followed by the country's name when it is not the app's country:
	 * "Bern, Bern (Switzerland)" in the French app.
	 */
	public String getAddressForList(Context context, String appCountryISO2) {
		// A null city throws here.
		StringBuilder sb = new StringBuilder(city);
		// A region equal to the city is skipped: Geneva in region Geneva gives "Geneva".
		if (region != null && region.length() > 0 && !region.equals(city)) {
			sb.append(", ").append(region);
		}
		// The match is case-insensitive; with a null app country, any set country is appended,
		// named in the current configuration's locale.
		if (countryISO2 != null && !countryISO2.equalsIgnoreCase(appCountryISO2)) {
			sb.append(" (").append(new Locale("", countryISO2).getDisplayCountry(context.getResources().getConfiguration().locale)).append(")");
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MeteoAddress)) {
			return false;
		}
		MeteoAddress a = (MeteoAddress) o;
		// An address with a geonameid never equals one without.
		if (geonameid != null || a.geonameid != null) {
			return TextUtils.equals(geonameid, a.geonameid);
		}
		// Coordinates are compared as exact floats.
		return TextUtils.equals(city, a.city) && TextUtils.equals(countryISO2, a.countryISO2) && latitude == a.latitude && longitude == a.longitude;
	}

	@Override
	public int hashCode() {
		// Hashes only what equals compares in each tier, so equal addresses hash alike.
		return geonameid != null ? geonameid.hashCode() : Arrays.hashCode(new Object[] { city, countryISO2, latitude, longitude });
	}

	@Override
	public String toString() {
		return "MeteoAddress [" + geonameid + ", " + city + ", " + countryISO2 + "]";
	}
}
