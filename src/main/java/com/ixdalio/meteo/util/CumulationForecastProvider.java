/*
 * Fetches a cumulation forecast for one address in the background and hands the outcome to a
 * listener on the main thread. Each loadForecasts call starts a fresh AsyncTask. Its
 * doInBackground reads the proxy URL's body into one string, parses it as JSON, and stores either
 * a Forecasts or a LoadingError in the task's own fields. onPostExecute then reads those fields
 * and calls one listener method, unless the task was cancelled.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads one cumulation forecast off the UI thread and reports it once to a listener; the result is
 * kept in fields of each call's own task.
 */
public class CumulationForecastProvider {

	protected static final boolean LOG = false;

	public void loadForecasts(final Context context, final MeteoAddress address, final int cumulationType, final boolean isWinter,
			final OnForecastLoadedListener listener) {

		new AsyncTask<Integer, Integer, Integer>() {

			private Forecasts forecasts;

			private LoadingError error;

			@Override
			protected Integer doInBackground(Integer... params) {

				try {

					// The URL is built from the address's geoname id and the cumulation type.
					String urlStr = MeteoUtil.getProxyForecastOnlyUrl(context, address.getGeonameid(), cumulationType);

					BufferedReader reader = new BufferedReader(MeteoUtil.getInputStreamReader(urlStr));

					StringWriter stringWriter = new StringWriter();
					String line;
					// readLine strips line breaks, so the lines are joined with no separator,
					// which JSON parsing does not need.
					while ((line = reader.readLine()) != null) {
						stringWriter.write(line);
					}

					JSONTokener tokener = new JSONTokener(stringWriter.toString());

					Object nextValue = tokener.nextValue();

					// nextValue returns a String when the body is unquoted text rather than an
					// object, for example a page starting with "<html".
					if (nextValue.getClass() == String.class) {
						String asString = (String) nextValue;
						// An HTML/XML page instead of JSON means a captive portal intercepted the request
						if (asString.toLowerCase(Locale.US).startsWith("<html") || asString.toLowerCase(Locale.US).startsWith("<?xml")
								|| asString.toLowerCase(Locale.US).startsWith("<!doctype")) {

							error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
							return null;

						}

						// Any other non-JSON text raises an exception carrying at most the first
						// 400 characters of the body. It is caught below and ends as a failure
						// with no error object.
						throw new JSONException("String instead of JSONObject. url=" + urlStr + " str(400)=["
								+ stringWriter.toString().substring(0, Math.min(400, stringWriter.toString().length())) + "]");
					}

					// A body that parses to another type, such as an array, throws
					// ClassCastException here and takes the same catch path as a parse error.
					JSONObject rootObject = (JSONObject) nextValue;

					stringWriter.close();
					reader.close();

					// A missing "success" key counts as false.
					if (rootObject.optBoolean("success", false)) {

						JSONObject contentObj = rootObject.getJSONObject("content");

						forecasts = Forecasts.getCumulationForecastFromJson(contentObj, cumulationType, isWinter);
						if (forecasts == null) {
							throw new JSONException("Success but forecasts is null. address=" + address);
						}
						// These fields are set after parsing, so the result carries the request's
						// season flag, load time, address and cumulation type.
						forecasts.setIsWinter(isWinter);
						forecasts.setLoadDate(Calendar.getInstance());
						forecasts.setAddress(address);
						forecasts.setCumulation(cumulationType);

					} else {
						forecasts = null;
						error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
					}

				} catch (JSONException | ClassCastException e) {
					forecasts = null;
				} catch (IOException e) {
					// Input/output failures leave error null.
					forecasts = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (!isCancelled()) {
					// Failure is reported when an error was set or no forecasts exist, so after a
					// caught exception the listener receives a null error.
					if (error != null || forecasts == null) {
						listener.onForecastFailedToLoad(error);
					} else {
						listener.onForecastLoaded(forecasts);
					}
				}
			}

		}.execute();

	}

}
