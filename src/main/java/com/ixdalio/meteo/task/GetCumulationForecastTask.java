/*
 * Loads a cumulation forecast on a background thread and hands the outcome to a TaskListener on
 * the main thread. doInBackground builds a CumulationForecastProvider and passes this task as its
 * callback. Each callback stores forecasts or error in fields and calls publishProgress, so
 * onProgressUpdate reads those fields and reports success or failure. Cancellation is reported
 * through onCancelled, and once the task is cancelled no result is delivered.
 */
package com.ixdalio.meteo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.util.CumulationForecastProvider;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

public class GetCumulationForecastTask extends AsyncTask implements OnForecastLoadedListener {
	
	private static final boolean LOG = false;

	private Context context;
	private MeteoAddress address;
	private int cumulation;
	private boolean isWinter;
	private TaskListener listener;
	private Forecasts forecasts;
	private LoadingError error;
	
	public GetCumulationForecastTask (Context context, MeteoAddress address, int cumulation, boolean isWinter, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.cumulation = cumulation;
		this.isWinter = isWinter;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if (isCancelled()) {
			return null;
		}
		
		error = null;
		forecasts = null;
		
		CumulationForecastProvider provider = new CumulationForecastProvider();
		provider.loadForecasts(context, address, cumulation, isWinter, this);
		
		return null;
	}
	
	@Override
	public void onForecastLoaded(Forecasts forecasts) {
		this.forecasts = forecasts;
		publishProgress();
	}

	@Override
	public void onForecastFailedToLoad(LoadingError error) {
		// Forecasts are cleared so that onProgressUpdate takes the failure branch even if an
		// earlier success callback stored a result.
		this.forecasts = null;
		this.error = error;
		publishProgress();
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			// A missing forecast counts as a failure even when no error was given, so onFailed can
			// receive null.
			if (error != null || forecasts == null) {
				listener.onFailed(error);
			} else {
				listener.onSucceed(forecasts);
			}
		}
	}
}
