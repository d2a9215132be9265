/*
 * Shows a vertical list of weather alerts, with one inflated row per alert. setAlerts rebuilds the
 * rows only when it is handed a different list object. For each alert, getItem picks a text from
 * the alert type and a red or orange icon from its gravity, then appends the formatted hour when
 * one is set.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Alert;

import java.util.List;

public class AlertsView extends LinearLayout {
	
	private List<Alert> alerts;

	public AlertsView(Context context) {
		super(context);
		init();
	}

	public AlertsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setOrientation(VERTICAL);
	}
	
	/**
	 * The comparison is by reference, so passing the same list instance after changing its
	 * contents keeps the old rows. postInvalidate still runs in either case.
	 */
	public void setAlerts(List<Alert> alerts) {
		if (this.alerts != alerts) {
			this.alerts = alerts;
			removeAllViews();
			for (int i=0 ; i<alerts.size() ; i++) {
				addView(getItem(alerts.get(i)));
			}
		}
		postInvalidate();
	}
	
	public View getItem(Alert alert) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// The row is inflated with this view as parent but not attached, so it gets this layout's
		// params. setAlerts adds it afterwards.
		final ViewGroup vg = (ViewGroup)mInflater.inflate(R.layout.item_alert, this, false);
		
		ImageView image = (ImageView)vg.findViewById(R.id.alert_icon);
		TextView text = (TextView)vg.findViewById(R.id.alert_text);
		// A type that no case of the switch matches leaves both values at 0.
		int resImage = 0;
		int resText = 0;
		
		switch (alert.type) {
		case WIND:
			// Only ALERT gravity selects the red icon; any other gravity value gets the orange
			// one.
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_vent : R.drawable.ic_alert_orange_vent);
			resText = R.string.alert_wind;
			break;
		// Both rain durations share one icon and one text.
		case RAIN3:
		case RAIN24:
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_pluie : R.drawable.ic_alert_orange_pluie);
			resText = R.string.alert_rain;
			break;
		case STORM:
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_orage : R.drawable.ic_alert_orange_orage);
			resText = R.string.alert_storm;
			break;
		case SNOW:
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_neige : R.drawable.ic_alert_orange_neige);
			resText = R.string.alert_snow;
			break;
		case COLD:
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_froid : R.drawable.ic_alert_orange_froid);
			resText = R.string.alert_cold;
			break;
		case HEAT:
			resImage = (alert.gravity == Alert.Gravity.ALERT ? R.drawable.ic_alert_red_canicule : R.drawable.ic_alert_orange_canicule);
			resText = R.string.alert_heatwave;
			break;
		}
		
		image.setBackgroundResource(resImage);
		String str = getContext().getString(resText);
		// With an hour set, the text becomes the base message, then a single space, then
		// alert_at_hour formatted with that hour.
		if (alert.hour != null) {
			str += " " + String.format(getContext().getString(R.string.alert_at_hour), alert.hour);
		}
		text.setText(str);
		
		return vg;
	}

}
