/*
 * Loads a list of ScaleForecast entries for one address and type, first from the local
 * ScaleForecastDao and then, when the cached list or its load date is missing or expired, from a
 * proxy URL whose JSON reply is parsed and saved back under the same address, type and language.
 * getScaleForecastAsync runs this inside at most one AsyncTask at a time. The task writes its
 * outcome into mScaleForecasts and mError, and onPostExecute passes them to the TaskListener.
 * Calling again for a different address cancels the running task, a call for the same address
 * while a task is running is ignored, and abort cancels it outright.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScaleForecastProvider {

    private static final boolean LOG = false;
    private List<ScaleForecast> mScaleForecasts;
    /**
     * The running task, or null when idle; a non-null value makes repeated calls for the same
     * address do nothing.
     */
    private AsyncTask<Integer, Integer, Integer> mTask;
    /**
     * Address of the current or last task, compared by reference in getScaleForecastAsync.
     */
    private MeteoAddress mAddress;
    /**
     * Either a LoadingError for a captive portal or the server's error string; null when nothing
     * failed or when parsing threw.
     */
    private Object mError;

    /**
     * Reads the whole reply into one string by joining lines without separators, which is harmless
     * for JSON, then branches on whether the tokenizer produced an object or a bare string.
     */
    private void fetchScaleForecasts(Context context, MeteoAddress address, String type) {
        try {
            String url = com.ixdalio.meteocommon.util.MeteoUtil.getProxyScaleForecastsUrl(context, address.getGeonameid(), type);
            BufferedReader jsonReader = new BufferedReader(com.ixdalio.meteocommon.util.MeteoUtil.getInputStreamReader(url));
            StringWriter jsonString = new StringWriter();
            String jsonLine;
            while ((jsonLine = jsonReader.readLine()) != null) {
                jsonString.write(jsonLine);
            }
            JSONTokener jsonTokener = new JSONTokener(jsonString.toString());
            Object jsonObject = jsonTokener.nextValue();
            // A reply that is not JSON comes back from the tokenizer as a String, so markup at its
            // start is taken as a login page served in place of the proxy.
            if (jsonObject.getClass() == String.class) {
                String jsonStr = (String) jsonObject;
                if (jsonStr.toLowerCase(Locale.US).startsWith("<html") ||
                        jsonStr.toLowerCase(Locale.US).startsWith("<?xml") ||
                        jsonStr.toLowerCase(Locale.US).startsWith("<!doctype")) {
                    mError = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL,
                            context.getString(R.string.error_captive_portal));
                } else {
                    // This exception is caught below, leaving the list null and mError null, so
                    // the listener receives onFailed(null).
                    throw new JSONException("String instead of JSONObject. url=" + url + " str(400)=["
                            + jsonString.toString().substring(0, Math.min(400, jsonString.toString().length())) + "]");
                }
            } else {
                JSONObject json = (JSONObject) jsonObject;
                jsonString.close();
                jsonReader.close();
                // A reply with success false carries its message in "error", which becomes mError.
                if (json.getBoolean("success")) {
                    mScaleForecasts = new ArrayList<>();
                    JSONObject content = json.getJSONObject("content");
                    // Pollen replies hold two arrays, and trees are added before herbs; every
                    // other type reads a single pollutants array.
                    if (type.equals("pollen")) {
                        JSONArray trees = content.getJSONArray("trees");
                        mScaleForecasts.addAll(parseScaleForecasts(trees));

                        JSONArray herbs = content.getJSONArray("herbs");
                        mScaleForecasts.addAll(parseScaleForecasts(herbs));
                    } else {
                        JSONArray pollutants = content.getJSONArray("pollutants");
                        mScaleForecasts.addAll(parseScaleForecasts(pollutants));
                    }
                } else {
                    mError = json.getString("error");
                    mScaleForecasts = null;
                }
            }
        } catch (ParseException | JSONException | IOException | ClassCastException e) {
            mScaleForecasts = null;
        }
    }

    /**
     * Keeps only entries whose value is above zero, so values [0, 2, 1] give two forecasts in
     * their original order.
     */
    private List<ScaleForecast> parseScaleForecasts(JSONArray jsonArray) throws JSONException, ParseException {
        List<ScaleForecast> scaleForecasts = new ArrayList<>();
        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject jsonScaleForecasts = (JSONObject) jsonArray.get(i);
            ScaleForecast scaleForecast = new ScaleForecast(jsonScaleForecasts);
            if (scaleForecast.getValue() > 0) {
                scaleForecasts.add(scaleForecast);
            }
        }
        return scaleForecasts;
    }


    /**
     * Starts a background load unless one for the same address object is already running; results
     * reach the listener on the main thread through onPostExecute.
     */
    public void getScaleForecastAsync(final Context context, final MeteoAddress address, final String type, final String language, final TaskListener listener) {
        // The check is by reference, so an equal but distinct MeteoAddress still cancels the
        // running task.
        if (mTask != null && mAddress != address) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mTask == null) {
            mAddress = address;
            mTask = new AsyncTask<Integer, Integer, Integer>() {


                @Override
                protected Integer doInBackground(Integer... params) {
                    // Tasks run one after another, so a cancelled task that was still loading has
                    // written these fields for the last time before this one clears them.
                    mScaleForecasts = null;
                    mError = null;
                    ScaleForecastDao scaleForecastDao = new ScaleForecastDao(context);

                    Date loadDate = null;
                    // Each step checks isCancelled so that a task cancelled by a newer call skips
                    // the database read and the network fetch.
                    if (!isCancelled()) {
                        mScaleForecasts = scaleForecastDao.getScaleForecasts(address, type, language);
                        loadDate = scaleForecastDao.getDate(address, type, language);
                    }

                    // cached forecasts are reloaded after one hour
                    if (!isCancelled() && (
                            mScaleForecasts == null ||
                            loadDate == null ||
                            loadDate.getTime() + ScaleForecast.EXPIRATION_MILLISEC < System.currentTimeMillis())) {
                        // Only the type is sent to the proxy, but the fetched list is stored under
                        // the language key as well; a failed fetch passes a null list to the DAO.
                        fetchScaleForecasts(context, address, type);
                        scaleForecastDao.saveScaleForecasts(address, type, language, mScaleForecasts);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Clearing mTask first lets the next call start a fresh task, even from inside
                    // the listener.
                    mTask = null;
                    if (isCancelled()) {
                        listener.onCancelled();
                    } else {
                        // An empty list still counts as success; only a set error or a null list
                        // leads to onFailed.
                        if (mError == null && mScaleForecasts != null) {
                            listener.onSucceed(mScaleForecasts);
                        } else {
                            listener.onFailed(mError);
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * Cancels the running task with interruption allowed, and forgets it so the next call starts
     * over.
     */
    public void abort() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }



}
