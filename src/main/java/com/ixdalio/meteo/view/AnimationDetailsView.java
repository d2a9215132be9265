/*
 * Shows the details of one forecast period: wind direction and gust force, rain probability,
 * accuracy, a weather description and any alerts. Each setter stores its input and calls refresh,
 * which rewrites every field from the stored state. refresh reads the period forecast without a
 * null check, so setData has to run before setAstronomy or setAlerts. The description uses
 * daylight or moonlight wording, chosen by MeteoUtil.isDaylight from the period, cumulation and
 * astronomy.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.util.List;

public class AnimationDetailsView extends FrameLayout {
	
	private PeriodForecast periodForecast = null;
	/**
	 * This is the default passed to isDaylight until setData supplies a value.
	 */
	private int cumulation = 6;	
	private Astronomy astronomy = null;
	private List<Alert> alerts = null;

	public AnimationDetailsView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = mInflater.inflate(R.layout.view_animation_details, this, false);
		addView(v);
		 
	}	
	
	public void setData(PeriodForecast periodForecast, int cumulation) {
		this.periodForecast = periodForecast;
		this.cumulation = cumulation;
		refresh();
	}
	
	public void setAstronomy(Astronomy astronomy) {
		this.astronomy = astronomy;
		refresh();
	}
	
	public void setAlerts(List<Alert> alerts) {
		this.alerts = alerts;
		refresh();
	}
	
	private void refresh() {
		TextView text = (TextView) findViewById(R.id.meteotxttext);
		TextView vent = (TextView) findViewById(R.id.meteotxtvent);
		TextView ventVal = (TextView) findViewById(R.id.meteotxtvent_val);
		TextView pluieVal = (TextView) findViewById(R.id.meteotxtprob_rain_val);
		TextView precisionVal = (TextView) findViewById(R.id.meteotxtaccuracy_val);
		
		vent.setText(getContext().getString(R.string.wind)+" / "+periodForecast.getWindCardinalString(getContext()));
		ventVal.setText(periodForecast.getGustForceString(getContext()));
		pluieVal.setText(periodForecast.getRainProbabilityString());
		precisionVal.setText(periodForecast.getAccuracyString());
		
		int period = periodForecast.getPeriod();
		
		// Only this view is null-checked; the four text views above are used without a check.
		if (text != null) {
			// astronomy may still be null here if setAstronomy was never called, and it is passed
			// on unchanged.
			boolean daylight = MeteoUtil.isDaylight(period, cumulation, astronomy);
			int symbol = periodForecast.getSymbol();			
			text.setText(daylight ? MeteoTextUtil.getMeteoText(getContext(), symbol) : MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol));
		}
		
		// A null or empty list hides the alerts block with GONE, so it takes no space.
		if (alerts != null && alerts.size() != 0) {
			AlertsView alertsView = (AlertsView) findViewById(R.id.alerts);
			alertsView.setVisibility(View.VISIBLE);
			alertsView.setAlerts(alerts);
		} else {
			findViewById(R.id.alerts).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes the inflated layout as well, so refresh can no longer find its views after this
	 * call.
	 */
	public void destroy() {
		removeAllViews();
		this.periodForecast = null;
		this.astronomy = null;
		this.alerts = null;
	}
}
