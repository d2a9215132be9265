/*
 * Builds each day's view as a strip of four tabs above a scrolling list of labelled rows. The
 * value TextViews get the ids in ROWS, which is how UIBuilder.setPeriodDetails finds and fills
 * them. The chosen tab lives in this one page object, which the pager uses for every day. A tap
 * stores it and asks the pager to refresh its content pages, so every day switches together.
 * refresh expects the tab strip to be the layout's first child, so the build order matters.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.util.UIBuilder;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;

import java.util.Calendar;

/**
 * Details page of the tabbed UI: tabs for night, morning, afternoon and evening above the details
 * of the chosen period, filled by UIBuilder.setPeriodDetails. The chosen tab is shared by every
 * day: picking one refreshes all the pages of the pager.
 */
public class DetailsPage extends Page {

	/**
	 * Tab i stands for hours 6i to 6i+6, matching the default of selectedTab; e.g. at 14:00, 14 /
	 * 6 = 2 picks the afternoon icon.
	 */
	private static final int[] TAB_ICONS = { R.drawable.ico_detailstab_nuit, R.drawable.ico_detailstab_matin,
			R.drawable.ico_detailstab_aprem, R.drawable.ico_detailstab_soir };

	/** icon, label and value id of each row */
	private static final int[][] ROWS = {
			{ R.drawable.ico_details_temp_min, R.string.min_temperature, R.id.val_temp_min },
			{ R.drawable.ico_details_temp_max, R.string.max_temperature, R.id.val_temp_max },
			{ R.drawable.ico_details_temp_ressentie, R.string.feel_temperature, R.id.val_temp_wind },
			{ R.drawable.ico_details_wind_direction, R.string.wind_direction, R.id.val_dir_wind },
			{ R.drawable.ico_details_wind_force, R.string.wind_speed, R.id.val_force_wind },
			{ R.drawable.ico_details_wind_rafale, R.string.wind_gusts, R.id.val_gust },
			{ R.drawable.ico_details_rain_risk, R.string.prob_rain, R.id.val_prob_rain_summary },
			{ R.drawable.ico_details_limit_zero, R.string.limit_zero, R.id.val_zeroDegree },
			{ R.drawable.ico_details_limit_snow, R.string.limit_snow, R.id.val_snow },
			{ R.drawable.ico_details_limit_fog, R.string.limit_fog, R.id.val_fog },
			{ R.drawable.ico_details_fiabilite, R.string.fiabilite, R.id.val_accuracy },
			{ R.drawable.ico_details_humidity, R.string.humidity, R.id.val_humidity },
			{ R.drawable.ico_details_pression_atmo, R.string.pressure, R.id.val_pressure } };

	/**
	 * Used only from a tab tap, to redraw every day's page with the new tab.
	 */
	private Pager pager;
	private Forecasts forecasts;
	/** the tab of the current hour until one is picked */
	private int selectedTab = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;

	public DetailsPage(MainActivity activity, Pager pager, Forecasts forecasts) {
		this.pager = pager;
		this.forecasts = forecasts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
		Context context = root.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.details_gradient_afternoon);

		LinearLayout tabs = new LinearLayout(context);
		for (int i = 0; i < TAB_ICONS.length; i++) {
			final int tab = i;
			ImageView tabView = new ImageView(context);
			tabView.setImageResource(TAB_ICONS[i]);
			// Zero width with weight 1 splits the strip into four equal tabs.
			tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tab is a per-iteration final copy of i, so each listener stores its own
					// index.
					selectedTab = tab;
					pager.refreshContentPages();
				}
			});
			tabs.addView(tabView);
		}
		layout.addView(tabs);

		ScrollView scrollView = new ScrollView(context);
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		for (int[] row : ROWS) {
			LinearLayout rowLayout = new LinearLayout(context);
			ImageView icon = new ImageView(context);
			icon.setImageResource(row[0]);
			rowLayout.addView(icon);
			TextView label = new TextView(context);
			label.setTextColor(Color.WHITE);
			label.setText(row[1]);
			label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			rowLayout.addView(label);
			TextView value = new TextView(context);
			value.setTextColor(Color.WHITE);
			// Every day's view reuses the same ids, so setPeriodDetails must search within the
			// given view and never across the activity.
			value.setId(row[2]);
			rowLayout.addView(value);
			rows.addView(rowLayout);
		}
		scrollView.addView(rows);
		layout.addView(scrollView);

		// Filled before returning, so a new page shows the chosen tab's values at once.
		refresh(layout, position, index);
		return layout;
	}

	/** Marks the chosen tab and shows its period; with more than 4 periods a tab is their first. */
	@Override
	public void refresh(View view, int position, int index) {
		// Child 0 is the tab strip added first in onCreateView.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Only the chosen tab is fully opaque; the others are dimmed to 0.4.
			tabs.getChildAt(i).setAlpha(i == selectedTab ? 1f : 0.4f);
		}
		// The tab is scaled to the day's period count: with 8 periods tab 2 gives 2 * 8 / 4 = 4,
		// the 12:00 period; with 4 periods the period equals the tab; with 2 periods tabs 0 and 1
		// both give period 0.
		int periodId = selectedTab * forecasts.getDayForecast(index).getPeriodCount() / TAB_ICONS.length;
		UIBuilder.setPeriodDetails(forecasts, index, periodId, view);
	}
}
