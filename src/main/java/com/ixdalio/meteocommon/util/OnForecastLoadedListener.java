/*
 * Receives the outcome of a forecast load: the forecasts or a LoadingError.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Forecasts;

public interface OnForecastLoadedListener {

	void onForecastLoaded(Forecasts forecasts);

	void onForecastFailedToLoad(LoadingError error);
}
