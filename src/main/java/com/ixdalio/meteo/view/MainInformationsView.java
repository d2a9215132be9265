/*
 * Shows one selected hour of a day forecast as a full-size panel: the hour range at the top,
 * minimum and maximum temperature on the left and right, two image buttons whose taps go to an
 * OnClickListener, and an AnimationDetailsView at the bottom. An optional DrawingsView is inserted
 * behind all of these and supplies the background and animations. setDayForecast and setHour both
 * feed refresh, which renders only once a forecast exists and the hour is at least zero.
 * setAstronomy and setAlerts only store values, so they should come before the call that triggers
 * a refresh. getCode, and showDrawings when no layer exists yet, dereference the forecast, so one
 * must be set first.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

public class MainInformationsView extends RelativeLayout {
	
	private static final boolean LOG = false;
	
	/**
	 * Both constructors build on the application context of the given context and run init. This
	 * one starts with no listener, so button taps are ignored until setOnClickListener is called.
	 */
	public MainInformationsView(Context context) {
		super(context.getApplicationContext());
		init();
	}
	
	/**
	 * Callbacks fired by the ten-days and share buttons. Because this nested type shares its name
	 * with View.OnClickListener, the button handlers in init use the qualified
	 * View.OnClickListener.
	 */
	public interface OnClickListener {
		public void onClickOnTenDays();
		public void onClickOnShare();
	}	
	
	private DayForecast forecast = null;
	private List<Alert> alerts;
	private Astronomy astronomy = null;
	/**
	 * A value of -1 means no hour is chosen, and refresh is skipped while the value is negative.
	 */
	private int selectedHour = -1;
	/**
	 * Set by refresh, either from the static DrawingsView helpers or from the drawings layer. It
	 * stays 0 until a refresh with a period forecast has run.
	 */
	private int bottomColorResourceId;
	private TextView topView, leftView, rightView;
	private DrawingsView drawingsView = null;
	private AnimationDetailsView animationDetailsView = null;
	/**
	 * Becomes true once refresh has run, which lets the first qualifying setHour or setDayForecast
	 * render even when the value did not change.
	 */
	private boolean isRendered = false;
	/**
	 * Remembered so that refresh can restart animations on a drawings layer that was given new
	 * data.
	 */
	private boolean isAnimated = false;
	private OnClickListener listener = null;
	
	public MainInformationsView(Context context, OnClickListener listener) {
		super(context.getApplicationContext());
		this.listener = listener;
		init();
	}
	/**
	 * Overloads View.setOnClickListener with this class's own listener type. The click handlers
	 * read the field at tap time, so swapping listeners later takes effect immediately.
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	private void init() {
		
		int padding = getResources().getDimensionPixelSize(R.dimen.maininformations_item_padding);
    	RelativeLayout.LayoutParams params;
    	
    	// plage horaire
    	topView = new TextView(getContext());
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.topMargin = padding;
    	params.addRule(CENTER_HORIZONTAL);
    	topView.setLayoutParams(params);
    	topView.setTextColor(Color.WHITE);
    	topView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.maininformations_item_time));
    	topView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
    	topView.setTypeface(null, Typeface.BOLD);

    	// temperature gauche
    	leftView = new TextView(getContext());
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(ALIGN_PARENT_LEFT);
    	params.leftMargin = padding * 2;
    	params.topMargin = padding * 10;
    	leftView.setLayoutParams(params);
    	leftView.setTextColor(Color.WHITE);
    	leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.maininformations_item_temperature));
    	leftView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
    	leftView.setTypeface(null, Typeface.BOLD);

    	// temperature droite
    	rightView = new TextView(getContext());
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(ALIGN_PARENT_RIGHT);
    	params.rightMargin = padding * 2;
    	params.topMargin = padding * 10;
    	rightView.setLayoutParams(params);
    	rightView.setTextColor(Color.WHITE);
    	rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.maininformations_item_temperature));
    	rightView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
    	rightView.setTypeface(null, Typeface.BOLD);

      	// détails en bas
    	animationDetailsView = new AnimationDetailsView(getContext());
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	animationDetailsView.setLayoutParams(params);
    	// Adds the timeline item width to a share of the display height: height times the margin
    	// dimension over 3000. Example: width 60 px, height 1920 px and margin 30 give 60 + 57600
    	// / 3000 = 79.2, truncated to 79. The product is computed in int before the float
    	// division.
    	int paddingBottom = (int) (this.getResources().getDimensionPixelOffset(R.dimen.timelineitem_width) + ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * getContext().getResources().getDimensionPixelOffset(R.dimen.maininformations_details_margin) / 3000.0f);
    	animationDetailsView.setPadding(0, 0, 0, paddingBottom);
    	
    	
    	// 10 jours
    	ImageView button10Days;
    	
    	int buttonWidth = getResources().getDimensionPixelSize(R.dimen.maininformations_button_width);
    	int buttonMargin = getResources().getDimensionPixelSize(R.dimen.maininformations_button_margin);
    	
    	// bouton 10 jours
    	button10Days = new ImageView(getContext());
    	params = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
    	params.leftMargin = buttonMargin;
    	params.addRule(CENTER_VERTICAL);
    	params.addRule(ALIGN_PARENT_LEFT);
    	button10Days.setLayoutParams(params);
    	button10Days.setImageResource(R.drawable.bt10days);
    	button10Days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onClickOnTenDays();
			}
		});
    	
    	// bouton partage
    	ImageView buttonShare = new ImageView(getContext());
    	params = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
    	params.addRule(CENTER_VERTICAL);
    	params.addRule(ALIGN_PARENT_RIGHT);
    	params.rightMargin = buttonMargin;
    	buttonShare.setLayoutParams(params);
    	buttonShare.setImageResource(R.drawable.btshare);
    	buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onClickOnShare();
			}
		});
    	
    	// Add order sets drawing order, so the details strip is drawn on top. The drawings layer
    	// is later inserted at index 0, beneath everything.
    	addView(topView);
    	addView(leftView);
    	addView(rightView);
    	addView(button10Days);
    	addView(buttonShare);
    	addView(animationDetailsView);
	}
	
	public boolean isAnimated() {
		return this.isAnimated;
	}
	
	/**
	 * Assumes forecast is non-null and selectedHour is at least zero, which both public setters
	 * check before calling. isRendered is set even when the selected period has no forecast and
	 * nothing is drawn.
	 */
	private void refresh() {
		isRendered = true;
		String string;
		
		// heure
		int currentPeriod = getSelectedPeriod();
		// Hours per period: 8 periods give 3 and 4 periods give 6. A period count of zero makes
		// the integer division throw.
		int cumulatedHourCount = 24 / forecast.getPeriodCount();
			
		OptionDao optionDao = new OptionDao(getContext());
		int temperatureUnit = optionDao.getTemperatureUnit();
		
		
		PeriodForecast detailsForecast = forecast.getPeriodForecast(currentPeriod);
		
		if(detailsForecast != null) {
	    	string = detailsForecast.getTempMinString(temperatureUnit);
	    	leftView.setText(string);
	    	
	    	string = detailsForecast.getTempMaxString(temperatureUnit);
	    	rightView.setText(string);
	    	
	    	// Without a drawings layer the background is chosen through the static helpers. With
	    	// one, the layer receives the new data and then supplies both the background and the
	    	// bottom colour.
	    	if(drawingsView == null) {
		    	DrawingsView.PeriodInfo periodInfo = new DrawingsView.PeriodInfo(detailsForecast.getSymbol(), false);
		    	bottomColorResourceId = DrawingsView.getBackgroundBottomColorResource(periodInfo, detailsForecast.getPeriod(), cumulatedHourCount, astronomy);
				setBackgroundResource(DrawingsView.getBackgroundResource(periodInfo, detailsForecast.getPeriod(), cumulatedHourCount, astronomy));
	    	
	    	} else {
	    		drawingsView.setData(detailsForecast.getSymbol(), detailsForecast.getPeriod(), cumulatedHourCount, astronomy);
	    		bottomColorResourceId = drawingsView.getBackgroundBottomColorResource();
		    	setBackgroundResource(drawingsView.getBackgroundResource());
		    	
		    	// Restarts the layer's animations when the panel is flagged as animated but the
		    	// layer reports it is not running.
		    	if(isAnimated && !drawingsView.isAnimated()) {
		    		drawingsView.startAnimations();
		    	}
		    		
	    	}
			
			
	    	
	    	animationDetailsView.setData(detailsForecast, cumulatedHourCount);
	    	animationDetailsView.setAlerts(alerts);
			
	    	
	    	// Example: period 2 with 3-hour periods gives "6h-9h".
	    	String hours = (currentPeriod * cumulatedHourCount)+"h-"+((currentPeriod + 1) * cumulatedHourCount)+"h"; 
	    	topView.setText(hours);
		}
		
      	
		
	}
	
	/**
	 * Maps the hour to its period index by integer division, e.g. hour 14 with 3-hour periods
	 * gives 4, and hour 23 with 6-hour periods gives 3.
	 */
	private int getSelectedPeriod() {
		int cumulatedHourCount = 24 / forecast.getPeriodCount();
		return selectedHour / cumulatedHourCount;
	}
	
	/**
	 * change compares references, so a different object with equal content still counts as a
	 * change. The new forecast is stored even when it is null or no hour is selected, and
	 * rendering then waits for a later call.
	 */
	public void setDayForecast(DayForecast forecast, boolean forceRefresh) {
		boolean change = this.forecast != forecast;
		boolean refresh = (forecast != null && selectedHour >= 0);
		
		this.forecast = forecast;
		
		if(refresh && (!isRendered || change || forceRefresh)) {
			refresh();
		}
	}
	
	public void setAstronomy(Astronomy astronomy) {
		this.astronomy = astronomy;
	}
	
	public void setAlerts(List<Alert> alerts) {
		this.alerts = alerts;
	}
	
	public void setHour(int hour){
		setHour(hour, false);
	}
	
	/**
	 * Mirrors setDayForecast: the hour is always stored, and refresh runs only with a forecast and
	 * a non-negative hour, and then only when not yet rendered, when the hour changed, or when
	 * forced.
	 */
	public void setHour(int hour, boolean forceRefresh){
		boolean change = this.selectedHour != hour;
		boolean refresh = (forecast != null && hour >= 0);
		
		this.selectedHour = hour;
		
		if(refresh && (!isRendered || change || forceRefresh)) {
			refresh();
		}
	}
	
	public int getBottomColorResourceId() {
		return bottomColorResourceId;
	}
	
	/**
	 * Creates the layer at most once. If the selected period has no forecast, the error is
	 * reported and the layer is kept but never added, so later calls do not retry.
	 */
	public void showDrawings() {
		if(drawingsView == null) {
			drawingsView = new DrawingsView(getContext());
			RelativeLayout.LayoutParams drawingsViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			drawingsView.setLayoutParams(drawingsViewParams);
			
			int cumulatedHourCount = 24 / forecast.getPeriodCount();
    		
			PeriodForecast periodForecast = forecast.getPeriodForecast(getSelectedPeriod());
			
			if(periodForecast == null) {
				Analytics.getInstance(getContext()).onError("MainInformationsView.showDrawings: periodForecast is null, getSelectedPeriod()="+getSelectedPeriod()+" forecast="+forecast);
			} else {
				drawingsView.setData(periodForecast.getSymbol(), getSelectedPeriod(), cumulatedHourCount, astronomy);
				// Index 0 puts the layer behind the text views, buttons and details strip.
				addView(drawingsView, 0);
			}
		}
		
	}
	
	public void hideDrawings() {
		if(drawingsView != null) {
			drawingsView.destroy();
			// Does nothing when showDrawings found no period forecast and did not add the layer.
			removeView(drawingsView);
			drawingsView = null;
		}
		
	}
	
	/**
	 * This method and startAnimations rely on showDrawings leaving drawingsView non-null, which it
	 * does whenever a forecast is set.
	 */
	public void showStaticAnimations() {
		showDrawings();
		drawingsView.showStaticAnimations();
	}
	
	public void startAnimations() {
		showDrawings();
		drawingsView.startAnimations();
		// Setting the flag lets refresh restart the layer's animations after later data changes.
		isAnimated = true;
	}
	
	public void stopAnimations() {
    	if(drawingsView != null) {
    		drawingsView.stopAnimations();
    	}
		// The flag is cleared even when no layer exists, so a later refresh will not start
		// animations.
		isAnimated = false;
	}
	
	/**
	 * Destroys the drawings layer, drops the references to the details strip, the temperature
	 * views and the forecast, and detaches all children, including the drawings layer.
	 */
	public void destroy() {
		if(drawingsView != null) {
			drawingsView.destroy();
			drawingsView = null;
		}
		if(animationDetailsView != null) {
			animationDetailsView = null;
		}
		leftView = null;
		rightView = null;
		this.forecast = null;
		removeAllViews();
		isAnimated = false;
	}
	
	@Override
	public String toString() {
		// Combines the simple class name with the hash code in hex, e.g.
		// "MainInformationsView@1b6d3586".
		return getClass().getSimpleName() +"@"+ Integer.toHexString(hashCode());
	}

	/**
	 * Returns the weather symbol of the selected period, or -1 after reporting an error when that
	 * period has no forecast. The forecast itself must be non-null.
	 */
	public int getCode() {
		PeriodForecast periodForecast = forecast.getPeriodForecast(getSelectedPeriod());
		if(periodForecast == null) {
			Analytics.getInstance(getContext()).onError("MainInformationsView.getCode: periodForecast is null, forecast="+forecast);
			return -1;
		} else {
			return periodForecast.getSymbol();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
