package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.ProxyTask;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the text bulletin of an address in a language (cmd=bulletin). The listener is called on
 * the UI thread, and only when a bulletin was loaded; the caller saves it. abort() cancels.
 */
public class BulletinProvider {

	private AsyncTask task;

	public void loadAsync(final Context context, final MeteoAddress address, final String language, final OnBulletinLoadedListener listener) {
		abort();
		task = new ProxyTask(context, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				listener.onBulletinLoaded((Bulletin) result);
			}
		}) {
			@Override
			protected Object load() throws IOException, JSONException, ParseException {
				Object content = getContent(context, MeteoUtil.getProxyBulletinUrl(context, address.getGeonameid(), language));
				return content instanceof LoadingError ? content : new Bulletin((JSONObject) content);
			}
		}.execute();
	}

	public void abort() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	public interface OnBulletinLoadedListener {
		void onBulletinLoaded(Bulletin bulletin);
	}
}
