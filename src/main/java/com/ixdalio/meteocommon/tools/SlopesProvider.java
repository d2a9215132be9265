package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.tasks.ProxyTask;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the ski slopes of an address (cmd=skiweather) and reports the List of Slope on the UI
 * thread; the caller saves them. A new load or abort() cancels the running one.
 */
public class SlopesProvider {

	private AsyncTask task;

	public void getSlopesAsync(final Context context, final MeteoAddress address, TaskListener listener) {
		abort();
		task = new ProxyTask(context, listener) {
			@Override
			protected Object load() {
				return getSlopes(context, address);
			}
		}.execute();
	}

	/**
	 * The list, a LoadingError, or null when the answer could not be read.
	 */
	public static Object getSlopes(Context context, MeteoAddress address) {
		try {
			Object content = ProxyTask.getContent(context, MeteoUtil.getProxySlopesUrl(context, address.getGeonameid()));
			if (content instanceof LoadingError) {
				return content;
			}
			JSONArray array = (JSONArray) content;
			List<Slope> slopes = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				slopes.add(new Slope(array.getJSONObject(i)));
			}
			return slopes;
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
