/*
 * Builds a landscape week view as a ViewPager whose adapter splits the forecast's days into pages
 * of DAYS_PER_PAGE columns. For each page the adapter reads the temperature unit once and asks
 * getDayView for one column per day. getDayView stacks a date label, the afternoon symbol and
 * maximum, the morning minimum and the afternoon wind, with addText making each label. The
 * forecast is given at construction and read by both the view and its inner adapter.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.Calendar;

/**
 * Landscape week overview for phones: pages of DAYS_PER_PAGE day columns, each with the date, the
 * afternoon symbol and maximum, the morning minimum and the afternoon wind.
 */
public class WeekPager extends ViewPager {

	/**
	 * Columns per page; changing it changes both the page count in getCount and the day range each
	 * page covers.
	 */
	private static final int DAYS_PER_PAGE = 5;

	private Forecasts forecast;

	public WeekPager(Context context, Forecasts forecast) {
		super(context);
		// Assigned before setAdapter below, because the adapter reads this field for its count and
		// pages.
		this.forecast = forecast;
		setBackgroundResource(R.drawable.details_gradient_afternoon);
		setAdapter(new WeekAdapter());
	}

	private View getDayView(int dayIndex, int temperatureUnit) {
		Context context = getContext();
		LinearLayout dayLayout = new LinearLayout(context);
		dayLayout.setOrientation(LinearLayout.VERTICAL);
		dayLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Width 0 with weight 1 shares the page width equally among the columns on that page, so a
		// last page of 2 days gets two half-width columns.
		dayLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		Calendar calendar = forecast.getStartCalendar();
		// Moves the start date forward by the column's day index, so index 6 labels the date six
		// days after the start.
		calendar.add(Calendar.DATE, dayIndex);
		addText(dayLayout, MeteoTextUtil.getDayString(context, calendar) + " " + calendar.get(Calendar.DAY_OF_MONTH));

		// the afternoon and morning periods (2 and 1 of 4), whatever the period length
		DayForecast day = forecast.getDayForecast(dayIndex);
		// Integer division picks the period by position: with 8 periods this is period 4 and the
		// morning one below is period 2; with 2 periods they are 1 and 0.
		PeriodForecast afternoon = day.getPeriodForecast(day.getPeriodCount() / 2);
		PeriodForecast morning = day.getPeriodForecast(day.getPeriodCount() / 4);
		ImageView symbol = new ImageView(context);
		symbol.setImageResource(MeteoUtil.getPictoImg(afternoon.getSymbol()));
		dayLayout.addView(symbol);
		addText(dayLayout, afternoon.getTempMaxString(temperatureUnit));
		addText(dayLayout, morning.getTempMinString(temperatureUnit));
		addText(dayLayout, afternoon.getWindCardinalString(context) + " " + afternoon.getWindForceString(context));
		return dayLayout;
	}

	private void addText(LinearLayout layout, String text) {
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		layout.addView(textView);
	}

	private class WeekAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Ceiling division of days by page size: 12 days give (12 + 4) / 5 = 3 pages, 10 days
			// give 2, and 0 days give 0.
			return (forecast.getDayCount() + DAYS_PER_PAGE - 1) / DAYS_PER_PAGE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = new LinearLayout(getContext());
			// Read once per page and handed to every column, instead of opening the option store
			// for each day.
			int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();
			// Covers the days of this page, capped at the day count: with 12 days, page 2 runs i
			// from 10 to min(12, 15) = 12, so it has two columns.
			for (int i = position * DAYS_PER_PAGE; i < Math.min(forecast.getDayCount(), (position + 1) * DAYS_PER_PAGE); i++) {
				page.addView(getDayView(i, temperatureUnit));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object returned by instantiateItem is the view itself, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}
	}
}
