package com.ixdalio.meteocommon.tools;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.ProxyTask;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds addresses on the proxy: by name (cmd=search), or the nearest city of a position
 * (cmd=reversegeoloc, its "reverse"). The listener gets (addresses, false), or (null, true) when
 * the search failed or has no text.
 */
public class AddressProvider {

	/**
	 * Runs on the caller's thread, and calls the listener on it.
	 */
	public static void searchAddressOnProxy(Context context, SearchInterface.Search search, OnAddressesFoundListener listener) {
		List<MeteoAddress> addresses = null;
		try {
			Object content = search.text == null ? null
					: ProxyTask.getContent(context, MeteoUtil.getProxySearchUrl(context, search.text, search.country, search.language));
			if (content instanceof JSONArray) {
				JSONArray array = (JSONArray) content;
				addresses = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					addresses.add(MeteoAddress.fromJSONObject(array.getJSONObject(i)));
				}
			}
		} catch (IOException | JSONException e) {
			addresses = null;
		}
		listener.onAddressesFound(addresses, addresses == null);
	}

	/**
	 * Runs in the background and calls the listener on the UI thread.
	 */
	public static void searchAddresses(Context context, final double latitude, final double longitude, final OnAddressesFoundListener listener) {
		new ProxyTask(context, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				listener.onAddressesFound(Collections.singletonList((MeteoAddress) result), false);
			}

			@Override
			public void onFailed(Object error) {
				listener.onAddressesFound(null, true);
			}
		}) {
			@Override
			protected Object load() throws IOException, JSONException {
				String params = MeteoUtil.getReversegeolocParams(context, "", null, (float) latitude, (float) longitude, 6);
				Object content = getContent(context, MeteoUtil.getInputStreamReader(context, params, Config.SECURE_REQUESTS));
				return content instanceof LoadingError ? content : MeteoUtil.getReverse((JSONObject) content);
			}
		}.execute();
	}
}
