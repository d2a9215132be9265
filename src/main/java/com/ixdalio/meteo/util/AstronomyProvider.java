/*
 * Supplies a list of Astronomy entries for an address. The list comes from AstronomyDao when it is
 * fresh; otherwise it is fetched from the meteo proxy and saved back. getAstronomiesAsync runs at
 * most one AsyncTask: it reads the database, decides whether to refresh, calls fetchAstronomies
 * and reports to the TaskListener in onPostExecute. The fields astronomies, error and address are
 * shared between that task and the caller, and abort cancels any running load.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AstronomyProvider {
    protected static final boolean LOG = false;
    protected static final String TAG = "IDMOBILE";

    /**
     * Null means no usable data; onPostExecute then reports failure even when error is null.
     */
    private List<Astronomy> astronomies;
    private LoadingError error;
    private MeteoAddress address;
    /**
     * Set while a load is in flight. onPostExecute, abort and a change of address clear it so the
     * next call starts a new task.
     */
    private AsyncTask<Integer, Integer, Integer> task;

    /**
     * The whole reply is read line by line into one string, with the line breaks dropped, before
     * it is tokenized.
     */
    private void fetchAstronomies(Context context, MeteoAddress meteoAddress) {
        try {
            String uriString = com.ixdalio.meteocommon.util.MeteoUtil.getProxyAstronomyUrl(context, meteoAddress.getGeonameid());
            BufferedReader reader = new BufferedReader(com.ixdalio.meteocommon.util.MeteoUtil.getInputStreamReader(uriString));
            StringWriter buffer = new StringWriter();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.write(line);
            }

            Object json = new JSONTokener(buffer.toString()).nextValue();
            // When the top-level value is a JSON string rather than an object, it is HTML or XML
            // from a captive portal, or else an unexpected reply. The unexpected case (its first 400
            // characters kept), like any other value that is not an object, fails as a parse error.
            if (json.getClass() == String.class) {
                String resultString = (String) json;
                if (resultString.toLowerCase(Locale.US).startsWith("<html")
                    || resultString.toLowerCase(Locale.US).startsWith("<?xml")
                    || resultString.toLowerCase(Locale.US).startsWith("<!doctype")) {
                    // captive portal probably
                    error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
                    return;
                } else {
                    throw new JSONException("String instead of JSONObject. url="+uriString+" str(400)=["+buffer.toString().substring(0, Math.min(400, buffer.toString().length()))+"]");
                }
            }

            JSONObject jsonObject = (JSONObject) json;

            buffer.close();
            reader.close();

            // A missing or false "success" gives an INTERNAL error. A true one needs a "content"
            // array whose items are all objects, each rebuilt through Astronomy.fromJson from its
            // JSON text.
            if (jsonObject.optBoolean("success", false)) {
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                astronomies = new ArrayList<>();
                Astronomy astronomy;
                for (int i = 0; i < jsonArray.length(); i++) {
                    astronomy = Astronomy.fromJson(((JSONObject) jsonArray.get(i)).toString());
                    astronomies.add(astronomy);
                }
            } else {
                astronomies = null;
                error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
            }

        } catch (JSONException | ClassCastException e) {
            astronomies = null;
        } catch (IOException e) {
            astronomies = null;
        }
    }

    public void getAstronomiesAsync(final Context context, final MeteoAddress meteoAddress, final TaskListener listener) {
        // Addresses are compared by reference. A call with a different object, even an equal one,
        // cancels the running task. A call with the same object while a load runs starts nothing,
        // and its listener is never called.
        if (task != null && address != meteoAddress) {
            // cancel earlier task
            task.cancel(true);
            task = null;
        }

        if (task == null) {
            address = meteoAddress;
            task = new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    // Tasks run one after another, so a cancelled task that was still loading has
                    // written these fields for the last time before this one clears them.
                    astronomies = null;
                    error = null;
                    AstronomyDao dao = new AstronomyDao(context);
                    // load data from database if available
                    if (!isCancelled()) {
                        astronomies = dao.getAstronomies(meteoAddress);
                    }
                    if (!isCancelled()) {
                        // refresh from the proxy if no local data, not exactly 10 entries, or first entry is before today
                        Date today = new Date();
                        // Midnight of today in local time, built from the year, month and day
                        // fields.
                        Date currentDate = new Date(today.getYear(), today.getMonth(), today.getDate());
                        // Example: ten cached entries whose first date is yesterday, or nine
                        // entries of any date, trigger a fetch, while ten entries starting today
                        // are used as they are.
                        if (astronomies == null || astronomies.size() != 10 || astronomies.get(0).getDate().before(currentDate)) {
                            fetchAstronomies(context, meteoAddress);
                            dao.saveAstronomies(meteoAddress.getGeonameid(), astronomies);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Cleared before the listener runs, so a call made from inside the listener
                    // starts a new load.
                    task = null;
                    if (isCancelled()) {
                        listener.onCancelled();
                    } else {
                        if (error != null || astronomies == null) {
                            listener.onFailed(error);
                        } else {
                            listener.onSucceed(astronomies);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Cancels the running load, interrupting its thread if it is blocked, and forgets it so the
     * next getAstronomiesAsync call starts a fresh one.
     */
    public void abort() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
