package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the hourly forecast of an address for the charts (cmd=forecast, cumul=1) and saves it in
 * ChartDao with the geonameid and the time, the cache that MainActivity checks. Succeeds with the
 * Forecasts.
 */
public class GetChartsDataTask extends ProxyTask {

	private MeteoAddress address;

	public GetChartsDataTask(Context context, MeteoAddress address, TaskListener listener) {
		super(context, listener);
		this.address = address;
	}

	@Override
	protected Object load() throws IOException, JSONException {
		String params = MeteoUtil.getChartsParams(context, address.getGeonameid(), 1);
		Object content = getContent(context, MeteoUtil.getInputStreamReader(context, params, Config.SECURE_REQUESTS));
		if (content instanceof LoadingError) {
			return content;
		}
		Forecasts forecasts = MeteoUtil.getForecasts((JSONObject) content, 1);
		if (forecasts == null) {
			return null;
		}
		forecasts.setAddress(address);
		forecasts.setCumulation(1);
		forecasts.setLoadDate(Calendar.getInstance());
		new ChartDao(context).saveCharts(address.getGeonameid(), forecasts);
		return forecasts;
	}
}
