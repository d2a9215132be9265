package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the tasks that load from the proxy: load() runs in the background, and its result is
 * reported once on the UI thread. A null result or a LoadingError is a failure, and an IO, JSON or
 * date error, or content of the wrong kind, is a failure with a null error, as in the providers of
 * the meteo package.
 */
public abstract class ProxyTask extends AsyncTask<Object, Object, Object> {

	protected Context context;
	protected TaskListener listener;

	public ProxyTask(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	protected abstract Object load() throws IOException, JSONException, ParseException;

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return isCancelled() ? null : load();
		} catch (IOException | JSONException | ParseException | ClassCastException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null || result instanceof LoadingError) {
			listener.onFailed(result);
		} else {
			listener.onSucceed(result);
		}
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}

	public static Object getContent(Context context, String url) throws IOException, JSONException {
		return getContent(context, MeteoUtil.getInputStreamReader(url));
	}

	/**
	 * Reads the envelope {"success","error","content"} and returns the content (object or array),
	 * or a LoadingError: CAPTIVE_PORTAL when markup comes instead of JSON, INTERNAL when success is
	 * false or missing. The lines are joined without separators before parsing.
	 */
	public static Object getContent(Context context, InputStreamReader in) throws IOException, JSONException {
		BufferedReader reader = new BufferedReader(in);
		StringWriter buffer = new StringWriter();
		String line;
		while ((line = reader.readLine()) != null) {
			buffer.write(line);
		}
		reader.close();
		Object json = new JSONTokener(buffer.toString()).nextValue();
		if (json instanceof String) {
			String text = ((String) json).toLowerCase(Locale.US);
			if (text.startsWith("<html") || text.startsWith("<?xml") || text.startsWith("<!doctype")) {
				// captive portal probably
				return new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
			}
		}
		if (!(json instanceof JSONObject)) {
			throw new JSONException("not a JSON object: " + buffer.toString().substring(0, Math.min(400, buffer.toString().length())));
		}
		if (!((JSONObject) json).optBoolean("success", false)) {
			return new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
		}
		return ((JSONObject) json).get("content");
	}
}
