/*
 * Shows a list of scale forecasts as bold white labels, each coloured by its integer level from a
 * pollen or a pollutant palette. setForecasts picks the palette from the type string, clears the
 * row and adds one label per forecast through addItem. addItem asks getColorForValue for the
 * colour and skips forecasts whose level is 0.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.ScaleForecast;

import java.util.List;

public class ScaleForecastsView extends RowLayout {
	
	/**
	 * Level n, counted from 1, uses entry n-1. Pollen has three levels and pollutants six.
	 */
	public static final int COLOR_RESIDS_POLLENS[] = {
		R.color.pollen_1,
		R.color.pollen_2,
		R.color.pollen_3
	};
	
	public static final int COLOR_RESIDS_POLLUTANTS[] = {
		R.color.pollutant_1,
		R.color.pollutant_2,
		R.color.pollutant_3,
		R.color.pollutant_4,
		R.color.pollutant_5,
		R.color.pollutant_6
	};
	
	
	private List<ScaleForecast> forecasts;
	/**
	 * Palette read by getColorForValue. It starts as pollen until setForecasts selects another.
	 */
	private int colors[] = COLOR_RESIDS_POLLENS;
	
	
	
	public ScaleForecastsView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
		int margins = getResources().getDimensionPixelSize(R.dimen.pollutant_padding);
		setPadding(margins, margins, margins, margins);
	}
	
	
	
	private void addItem(ScaleForecast item) {
		int value = item.getValue();
		Integer intColor = getColorForValue(value);
		// A null colour means level 0, so no label is added for that forecast.
		if (intColor != null) {
			TextView view = new TextView(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);

			String text = item.getName();
			view.setBackgroundColor(intColor);
			view.setText(text);
			view.setTextColor(Color.WHITE);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.pollutant_text));
			view.setTypeface(null, Typeface.BOLD);
			int margins = getResources().getDimensionPixelSize(R.dimen.pollutant_padding);
			view.setPadding(margins, margins, margins, margins);
			view.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
			addView(view);
		}
	}
	
	
	
	/**
	 * The list is compared by reference, so the same list passed again after being changed is only
	 * redrawn when force is true. A null list clears the row.
	 */
	public void setForecasts(String type, List<ScaleForecast> forecasts, boolean force) {

		if (forecasts == null) {
			this.forecasts = null;
			removeAllViews();
		} else if (this.forecasts != forecasts || force == true) {
			this.forecasts = forecasts;
			
			if (type.equals("pollen")) {
				colors = COLOR_RESIDS_POLLENS;
			} else if (type.equals("pollutant")) {
				colors = COLOR_RESIDS_POLLUTANTS;
			} else {
				Log.e("IDMOBILE", "ScaleForecastsView.setForecasts: unknown type, type=" + type);
			}

			removeAllViews();
			for (int i = 0; i < forecasts.size(); i++) {
				addItem(forecasts.get(i));
			}
		}
		
	}
	
	
	// value 0 means no item; values beyond the palette are shown in gray
	private Integer getColorForValue(int value) {
		// Example: with the pollutant palette, level 3 gives pollutant_3 (index 2), while level 7
		// exceeds the six entries and becomes gray.
		if (value == 0) {
			return null;
		} else if (colors.length >= value) {
			return getResources().getColor(colors[value - 1]);
		} else {
			return getResources().getColor(R.color.gray);
		}
	}

}
