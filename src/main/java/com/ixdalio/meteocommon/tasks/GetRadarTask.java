package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the radar movie of an address for the tabbed UI (cmd=radar). radarType 0 radar,
 * 1 precipitation, 2 satellite, as in Forecasts.isRadarDisponible. Succeeds with the movie URL.
 */
public class GetRadarTask extends ProxyTask {

	private static final String[] TYPES = { "radar", "precip", "sat" };

	private MeteoAddress address;
	private int radarType;

	public GetRadarTask(Context context, MeteoAddress address, int radarType, TaskListener listener) {
		super(context, listener);
		this.address = address;
		this.radarType = radarType;
	}

	@Override
	protected Object load() throws IOException, JSONException {
		Object content = getContent(context, MeteoUtil.getProxyRadarUrl(context, address.getGeonameid(), TYPES[radarType]));
		return content instanceof LoadingError ? content : ((JSONObject) content).getString("movie");
	}
}
