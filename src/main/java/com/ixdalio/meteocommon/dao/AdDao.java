package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether ads were bought away ("ad_paid") and the ad networks to try per ad place, as the
 * forecast answer's "advertisements" give them ("ad_cascade_<place>": the JSON array of codes).
 */
public class AdDao {

	private static final String PREFERENCE_ROOT = "ad_";
	private static final String KEY_PAID = PREFERENCE_ROOT + "paid";
	private static final String KEY_CASCADE = PREFERENCE_ROOT + "cascade_";

	private Context context;
	private SharedPreferences preferences;

	public AdDao(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public boolean getPaid() {
		return preferences.getBoolean(KEY_PAID, false);
	}

	public void savePaid(boolean paid) {
		preferences.edit().putBoolean(KEY_PAID, paid).commit();
	}

	/**
	 * Replaces the stored cascades with those of a forecast answer:
	 * {"advertisements":[{"place":1,"code":10,"cascade":[10,2]},...]}, places 1 to 3.
	 */
	public void saveAdCascades(JSONObject json) {
		if (!json.has("advertisements")) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		try {
			for (int place = 1; place <= 3; place++) {
				int[] codes = AdUtil.getAdCascadeCodes(json, place);
				if (codes == null) {
					editor.remove(KEY_CASCADE + place);
				} else {
					editor.putString(KEY_CASCADE + place, new JSONArray(codes).toString());
				}
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "AdDao.saveAdCascades: JSONException", e);
		}
		editor.commit();
	}

	/** The networks to try in order for an ad place; null when the server gave none for it. */
	public List<AdNetwork> getAdCascade(int place) {
		String codes = preferences.getString(KEY_CASCADE + place, null);
		if (codes == null) {
			return null;
		}
		List<AdNetwork> cascade = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(codes);
			for (int i = 0; i < array.length(); i++) {
				cascade.add(AdUtil.getAdNetworkForAdCode(place, array.getInt(i)));
			}
		} catch (JSONException e) {
			return null;
		}
		return cascade;
	}

	/** The place's position for ad targeting; null without a place or when the user opted out. */
	public Location getLocationForAd(MeteoAddress address) {
		if (address == null || new OptionDao(context).getOptOut()) {
			return null;
		}
		Location location = new Location("");
		location.setLatitude(address.getLatitude());
		location.setLongitude(address.getLongitude());
		return location;
	}
}
