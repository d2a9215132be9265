package com.ixdalio.meteocommon.tasks;

import android.location.Location;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the 6-hour forecast of an address, or, for a null address, of the user's position (the
 * nearest city found by the proxy). Saves the ad cascades and makes the address the current city
 * and the first one of the list. Succeeds with the Forecasts.
 */
public class GetForecastTask extends ProxyTask {

	private BaseActivity activity;
	private MeteoAddress address;
	protected CountDownLatch located;
	private Location location;

	public GetForecastTask(BaseActivity activity, MeteoAddress address, TaskListener listener) {
		super(activity, listener);
		this.activity = activity;
		this.address = address;
	}

	/**
	 * The position is asked for on the UI thread; the background load waits for it.
	 */
	@Override
	protected void onPreExecute() {
		if (address == null) {
			located = new CountDownLatch(1);
			new MeteoLocationProvider(activity, new MeteoLocationProvider.OnLocationFoundListener() {
				@Override
				public void onLocationFound(Location found) {
					location = found;
					located.countDown();
				}
			});
		}
	}

	@Override
	protected Object load() throws IOException, JSONException {
		if (located != null) {
			try {
				located.await();
			} catch (InterruptedException e) {
				return null;
			}
			if (location == null) {
				return null;
			}
		}
		return loadForecasts(address, location);
	}

	protected Object loadForecasts(MeteoAddress address, Location location) throws IOException, JSONException {
		String params = address == null
				? MeteoUtil.getReversegeolocParams(context, "", null, (float) location.getLatitude(), (float) location.getLongitude(), 6)
				: MeteoUtil.getForecastParams(context, address.getGeonameid(), 6);
		Object content = getContent(context, MeteoUtil.getInputStreamReader(context, params, Config.SECURE_REQUESTS));
		if (content instanceof LoadingError) {
			return content;
		}
		JSONObject json = (JSONObject) content;
		Forecasts forecasts = MeteoUtil.getForecasts(json);
		if (address == null) {
			address = MeteoUtil.getReverse(json);
		}
		if (forecasts == null || address == null) {
			return null;
		}
		forecasts.setAddress(address);
		forecasts.setCumulation(6);
		forecasts.setLoadDate(Calendar.getInstance());
		forecasts.setRadarDisponibility(MeteoUtil.getRadarDisponibility(json));
		forecasts.setIsWinter(json.optBoolean("winter"));

		new AdDao(context).saveAdCascades(json);
		new AddressDao(context).saveAddressInFirstPosition(address);
		return forecasts;
	}
}
