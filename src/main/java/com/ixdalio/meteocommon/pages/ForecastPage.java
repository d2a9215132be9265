/*
 * Builds, for the day of the given index, a scrolling list with one inflated row per period. Each
 * row gets the period's hour span, text and symbol picked for day or night, temperatures in the
 * user's unit, a wind arrow with direction and force, and the rain probability. The list is built
 * afresh each time and never refreshed in place.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Page;

import java.util.Locale;

/**
 * Weather page of the tabbed UI: for the day of the position, one row per period with its hours,
 * text, symbol, temperatures, wind and rain probability.
 */
public class ForecastPage extends Page {

	private Forecasts forecasts;

	public ForecastPage(Forecasts forecasts) {
		this.forecasts = forecasts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
		Context context = root.getContext();
		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundResource(R.drawable.details_gradient_afternoon);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);

		// The unit is read when the view is built, so a changed option shows only on views built
		// afterwards.
		int temperatureUnit = new OptionDao(context).getTemperatureUnit();
		DayForecast day = forecasts.getDayForecast(index);
		// Periods are taken to split the day evenly: with 8 periods each covers 24 / 8 = 3 hours.
		int hoursPerPeriod = 24 / day.getPeriodCount();
		for (int i = 0; i < day.getPeriodCount(); i++) {
			PeriodForecast period = day.getPeriodForecast(i);
			int symbol = period.getSymbol();
			// Daylight is judged from the period's index and length; the result picks both the
			// text and the picture of the row.
			boolean daylight = com.ixdalio.meteo.util.MeteoUtil.isDaylight(i, hoursPerPeriod, null);
			// Passing list with false gives the row list-based layout params without attaching it;
			// it is added at the end of the loop.
			View item = inflater.inflate(R.layout.view_week_item, list, false);
			// E.g. period 2 of 8 gives "06:00-09:00 "; the trailing space separates the hours from
			// the weather text, and the last period ends at "24:00".
			String hours = String.format(Locale.US, "%02d:00-%02d:00 ", i * hoursPerPeriod, (i + 1) * hoursPerPeriod);
			((TextView) item.findViewById(R.id.header)).setText(hours
					+ (daylight ? MeteoTextUtil.getMeteoText(context, symbol) : MeteoTextUtil.getMoonlightMeteoText(context, symbol)));
			((ImageView) item.findViewById(R.id.symbol)).setImageResource(daylight ? MeteoUtil.getPictoImg(symbol) : MeteoUtil.getPictoEveningImg(symbol));
			((TextView) item.findViewById(R.id.temperature_max)).setText(period.getTempMaxString(temperatureUnit));
			((TextView) item.findViewById(R.id.temperature_min)).setText(period.getTempMinString(temperatureUnit));
			// the arrow points where the wind blows to
			item.findViewById(R.id.wind_symbol).setRotation((period.getWindDir() + 180) % 360);
			((TextView) item.findViewById(R.id.wind_force)).setText(period.getWindCardinalString(context) + " " + period.getWindForceString(context));
			((TextView) item.findViewById(R.id.rain_prob)).setText(period.getRainProbabilityString());
			// Rows are added in period order, so the list runs from midnight down.
			list.addView(item);
		}
		return scrollView;
	}
}
