/*
 * Chooses where the start's forecast comes from and keeps the start screen up long enough: a null
 * address passed up makes GetForecastTask's onPreExecute set the latch and locate, and load() then
 * falls back to the saved or default city.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.io.IOException;

import org.json.JSONException;

/**
 * The start's load: the user's position when auto-location is on, else (and when locating fails)
 * the current city, else the country's default city. Lasts at least Config.MIN_LOAD_TIME.
 */
public class LaunchTask extends GetForecastTask {

	public LaunchTask(BaseActivity activity, TaskListener listener) {
		super(activity, new OptionDao(activity).getAutolocation() ? null : getStartAddress(activity), listener);
	}

	private static MeteoAddress getStartAddress(Context context) {
		MeteoAddress address = new AddressDao(context).getCurrentCity();
		return address != null ? address : DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2);
	}

	@Override
	protected Object load() throws IOException, JSONException {
		long start = System.currentTimeMillis();
		Object result = super.load();
		// located is set only in auto-location mode, so a fixed start address is never loaded
		// twice; any failed located load, whether no fix, null or LoadingError, gets one retry on
		// the start address.
		if (located != null && !(result instanceof Forecasts) && !isCancelled()) {
			result = loadForecasts(getStartAddress(context), null);
		}
		// Loading time counts both attempts, so if they took 700 ms and MIN_LOAD_TIME were 2000,
		// it sleeps 1300 ms.
		long wait = Config.MIN_LOAD_TIME - (System.currentTimeMillis() - start);
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// An interrupted wait discards even a loaded result and reports a failure.
				return null;
			}
		}
		return result;
	}
}
