package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current city ("address_current"), the favourites, last used first ("address_list", one
 * JSON array of at most MAX_ADDRESSES), and the last search text ("address_last_search").
 */
public class AddressDao {

	public static final int MAX_ADDRESSES = 10;

	private static final String PREFERENCE_ROOT = "address_";
	private static final String KEY_CURRENT = PREFERENCE_ROOT + "current";
	private static final String KEY_LIST = PREFERENCE_ROOT + "list";
	private static final String KEY_LAST_SEARCH = PREFERENCE_ROOT + "last_search";

	private SharedPreferences preferences;

	public AddressDao(Context context) {
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Null until a city was saved. */
	public MeteoAddress getCurrentCity() {
		String json = preferences.getString(KEY_CURRENT, null);
		try {
			return json == null ? null : MeteoAddress.fromJSONObject(new JSONObject(json));
		} catch (JSONException e) {
			Log.e("IDMOBILE", "AddressDao.getCurrentCity: JSONException", e);
			return null;
		}
	}

	public void saveCurrentCity(MeteoAddress address) {
		try {
			preferences.edit().putString(KEY_CURRENT, address.getJson().toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "AddressDao.saveCurrentCity: JSONException", e);
		}
	}

	/** The favourites, last used first; empty, never null, when there are none. */
	public List<MeteoAddress> getAddresses() {
		List<MeteoAddress> addresses = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(preferences.getString(KEY_LIST, "[]"));
			for (int i = 0; i < array.length(); i++) {
				addresses.add(MeteoAddress.fromJSONObject(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "AddressDao.getAddresses: JSONException", e);
		}
		return addresses;
	}

	private void saveAddresses(List<MeteoAddress> addresses) {
		JSONArray array = new JSONArray();
		try {
			for (MeteoAddress address : addresses) {
				array.put(address.getJson());
			}
			preferences.edit().putString(KEY_LIST, array.toString()).commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "AddressDao.saveAddresses: JSONException", e);
		}
	}

	/**
	 * Moves (or adds) the address to the top of the favourites, dropping the oldest beyond
	 * MAX_ADDRESSES, and makes it the current city.
	 */
	public void saveAddressInFirstPosition(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		addresses.remove(address);
		addresses.add(0, address);
		saveAddresses(addresses.subList(0, Math.min(addresses.size(), MAX_ADDRESSES)));
		saveCurrentCity(address);
	}

	public void deleteAddress(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		addresses.remove(address);
		saveAddresses(addresses);
	}

	public String getLastSearch() {
		return preferences.getString(KEY_LAST_SEARCH, null);
	}

	public void setLastSearch(String search) {
		preferences.edit().putString(KEY_LAST_SEARCH, search).commit();
	}
}
