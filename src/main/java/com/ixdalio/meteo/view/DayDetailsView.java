/*
 * Shows a day's sunrise, sunset, moonrise and moonset times, plus an optional text bulletin below
 * a separator. The layout is inflated once in init. setAstronomy and setBulletin each hide their
 * section when given null and otherwise fill it and show it, then schedule a redraw.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.model.Bulletin;

public class DayDetailsView extends FrameLayout {
	
	private static final boolean LOG = false;
	
	public DayDetailsView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = mInflater.inflate(R.layout.view_day_details, this, false);		
		v.setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
		// Only the top gets padding, sized by the expandableview_margin_top dimension.
		v.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.expandableview_margin_top), 0, 0);
		addView(v);
		 
	}	
	
	/**
	 * The literal text null is shown as a dash; any other value appears unchanged.
	 */
	private void setAstronomyValue(int id, String value) {
		if ("null".equals(value)) ((TextView)findViewById(id)).setText("-");
		else ((TextView)findViewById(id)).setText(value);
	}
	
	public void setAstronomy(Astronomy astronomy) {
		// The four texts are cleared so that stale times do not reappear if the section is shown
		// again later.
		if (astronomy == null) {			
			findViewById(R.id.astronomies).setVisibility(View.GONE);
			((TextView)findViewById(R.id.sunrise)).setText(null);
			((TextView)findViewById(R.id.sunset)).setText(null);
			((TextView)findViewById(R.id.moonrise)).setText(null);
			((TextView)findViewById(R.id.moonset)).setText(null);
		} else {
			findViewById(R.id.astronomies).setVisibility(View.VISIBLE);
			setAstronomyValue(R.id.sunrise, astronomy.getSunrise());
			setAstronomyValue(R.id.sunset, astronomy.getSunset());
			setAstronomyValue(R.id.moonrise, astronomy.getMoonrise());
			setAstronomyValue(R.id.moonset, astronomy.getMoonset());
		}
		postInvalidate();
	}
	
	public void setBulletin(Bulletin bulletin) {
		ViewGroup bulletinLayout = (ViewGroup)findViewById(R.id.bulletin_layout);
		View separator = findViewById(R.id.separator);
		TextView text = (TextView)findViewById(R.id.bulletin);
		if (bulletin == null) {
			// The height is set to zero along with GONE, and the else branch restores WRAP_CONTENT
			// before showing the text.
			text.getLayoutParams().height = 0;
			separator.setVisibility(View.GONE);
			bulletinLayout.setVisibility(View.GONE);
		} else {
			text.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			text.setText(bulletin.getText());
			separator.setVisibility(View.VISIBLE);
			bulletinLayout.setVisibility(View.VISIBLE);
		}
		postInvalidate();
	}
	
	public void destroy() {
	}
}
