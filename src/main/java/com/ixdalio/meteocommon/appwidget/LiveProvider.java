package com.ixdalio.meteocommon.appwidget;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.ProxyTask;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the live observation of a widget's address (cmd=live). The listener is called once on the
 * UI thread, with null on failure; getLive() keeps the last one loaded. A new load cancels the
 * running one.
 */
public class LiveProvider {

	private Live live;
	private AsyncTask task;

	public static LiveProvider getNewInstance() {
		return new LiveProvider();
	}

	public Live getLive() {
		return live;
	}

	public void loadLiveAsync(final Context context, final MeteoAddress address, final OnLiveLoadedListener listener) {
		if (task != null) {
			task.cancel(true);
		}
		task = new ProxyTask(context, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				live = (Live) result;
				listener.onLiveLoaded(live);
			}

			@Override
			public void onFailed(Object error) {
				listener.onLiveLoaded(null);
			}
		}) {
			@Override
			protected Object load() throws IOException, JSONException, ParseException {
				Object content = getContent(context, MeteoUtil.getProxyLiveUrl(context, address.getGeonameid()));
				return content instanceof LoadingError ? content : new Live((JSONObject) content, address);
			}
		}.execute();
	}

	public interface OnLiveLoadedListener {
		void onLiveLoaded(Live live);
	}
}
