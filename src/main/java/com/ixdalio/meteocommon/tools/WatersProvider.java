package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.tasks.ProxyTask;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the water temperatures of an address (cmd=water) and reports the List of Water on the UI
 * thread; the caller saves them. A new load or abort() cancels the running one. The names come in
 * the app's language (MeteoUtil.getLanguage), which the proxy URL carries.
 */
public class WatersProvider {

	private AsyncTask task;

	public void getWatersAsync(final Context context, final MeteoAddress address, String language, TaskListener listener) {
		abort();
		task = new ProxyTask(context, listener) {
			@Override
			protected Object load() {
				return getWaters(context, address);
			}
		}.execute();
	}

	/**
	 * The list, a LoadingError, or null when the answer could not be read.
	 */
	public static Object getWaters(Context context, MeteoAddress address) {
		try {
			Object content = ProxyTask.getContent(context, MeteoUtil.getProxyWatersUrl(context, address.getGeonameid()));
			if (content instanceof LoadingError) {
				return content;
			}
			JSONArray array = (JSONArray) content;
			List<Water> waters = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				waters.add(new Water(array.getJSONObject(i)));
			}
			return waters;
		} catch (IOException | JSONException | ClassCastException e) {
			return null;
		}
	}

	public void abort() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
}
