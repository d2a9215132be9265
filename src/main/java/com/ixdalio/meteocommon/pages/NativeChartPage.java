/*
 * Draws three charts for the day of the given index from the hourly forecast in ChartDao: average
 * temperature, precipitation and gusts. It fills three value lists in one pass over the periods,
 * converts temperature and gusts to the user's units, and hands each list to getGraphView. The
 * data is read again each time a view is built.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixdalio.meteo.view.GraphView;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteocommon.views.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Charts page of the tabbed UI: the day's temperature, precipitation and gusts over its hours,
 * drawn from the hourly forecast that GetChartsDataTask stored in ChartDao for the address.
 */
public class NativeChartPage extends Page {

	/**
	 * Used to open the DAOs and read strings; the views themselves are built with the root's
	 * context.
	 */
	private Context context;

	public NativeChartPage(Context context, MeteoAddress address) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
		// getDayForecast(index) picks the same day as the other pages of the pager.
		DayForecast day = new ChartDao(context).getCharts().getDayForecast(index);
		OptionDao optionDao = new OptionDao(context);
		int temperatureUnit = optionDao.getTemperatureUnit();
		int speedUnit = optionDao.getSpeedUnit();
		// The three lists are filled in step, one value per period in period order, so position i
		// in every chart is the same hour.
		List<Float> temperatures = new ArrayList<Float>(), precipitations = new ArrayList<Float>(), gusts = new ArrayList<Float>();
		for (int i = 0; i < day.getPeriodCount(); i++) {
			PeriodForecast period = day.getPeriodForecast(i);
			// A missing value is drawn as 0 rather than left out, keeping all three lists the same
			// length.
			temperatures.add(period.getTempAvg() == null ? 0f : UnitUtil.convertTemperature(period.getTempAvg(), temperatureUnit));
			precipitations.add(period.getPrecipitation() == null ? 0f : period.getPrecipitation());
			gusts.add(period.getGustForce() == null ? 0f : UnitUtil.convertSpeed(period.getGustForce(), speedUnit));
		}

		ScrollView scrollView = new ScrollView(root.getContext());
		scrollView.setBackgroundColor(Color.WHITE);
		LinearLayout charts = new LinearLayout(root.getContext());
		charts.setOrientation(LinearLayout.VERTICAL);
		charts.addView(getGraphView(root.getContext(), R.string.chart_temperature, R.drawable.ico_details_temp_max,
				UnitUtil.getTemperatureUnitString(temperatureUnit, 0), Color.RED, temperatures, false));
		// Only the precipitation chart passes true for bars; the other two pass false.
		charts.addView(getGraphView(root.getContext(), R.string.chart_precipitation, R.drawable.ico_details_pluviometry,
				context.getString(R.string.unit_mm), Color.BLUE, precipitations, true));
		charts.addView(getGraphView(root.getContext(), R.string.wind_gusts, R.drawable.ico_details_wind_rafale,
				UnitUtil.getSpeedUnitString(context, speedUnit), Color.rgb(0, 160, 0), gusts, false));
		scrollView.addView(charts);
		return scrollView;
	}

	private GraphView getGraphView(Context context, int title, int icon, String units, int color, List<Float> values, boolean bars) {
		GraphView graphView = new GraphView(context);
		// Text sizes are given in dp and multiplied by the screen density: at density 2 the title
		// is Math.round(18 * 2) = 36 px.
		float density = context.getResources().getDisplayMetrics().density;
		graphView.setSizeTextTitle(Math.round(18 * density));
		graphView.setSizeTextLabels(Math.round(14 * density));
		graphView.setSizeTextScale(Math.round(12 * density));
		graphView.setHeader(title, icon);
		// The chart title doubles as the data set's name; each graph gets exactly one data set.
		GraphView.DataSet dataSet = new GraphView.DataSet(values.iterator(), context.getString(title), units, color);
		graphView.setDataSets(Collections.singletonList(dataSet).iterator(), bars);
		return graphView;
	}
}
