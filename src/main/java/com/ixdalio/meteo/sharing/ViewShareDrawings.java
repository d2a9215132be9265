/*
 * A vertical layout with a title row above a forecast panel whose height is four-fifths of the
 * screen height. Inside the panel, a timeline is pinned to the bottom over a main information
 * view. init builds these children once in the constructor. setCityAndDay fills the title, and
 * setForecastAndHour feeds the same forecast to both child views and selects the timeline period
 * that contains the hour.
 */
package com.ixdalio.meteo.sharing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteo.view.TimelineView;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.util.Calendar;

public class ViewShareDrawings extends LinearLayout {
	
	private static final boolean LOG = false;
	
	private MainInformationsView mainInformationsView;
	private TimelineView timelineView;
	
	private TextView titleView;
	

	public ViewShareDrawings(Context context) {
		super(context);
		init();
	}
	
	private ViewGroup getMainView() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();		
		display.getMetrics(displaymetrics);
		
		int h = displaymetrics.heightPixels;
		
		// Multiplication happens before integer division: a height of 1920 px gives 4*1920/5 =
		// 1536 px.
		int userHeight = 4 * h / 5;
		
		RelativeLayout mainView = new RelativeLayout(getContext());
		mainView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, userHeight));
		
		// This view fills the whole RelativeLayout, so the timeline added after it sits on top of
		// its bottom edge.
		mainInformationsView = new MainInformationsView(getContext());
		mainInformationsView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		mainView.addView(mainInformationsView);
		
		
		timelineView = new TimelineView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    timelineView.setLayoutParams(layoutParams);
	    
	    timelineView.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.timeline_stroke_width));
	    timelineView.setTemperaturePaintColor(getResources().getColor(R.color.timeline_temperature_stroke));
	    timelineView.setPrecipitationPaintColor(getResources().getColor(R.color.timeline_precipitation_stroke));
	    mainView.addView(timelineView);
	    
	    // The bottom padding lifts the bottom-aligned timeline off the panel's lower edge.
	    mainView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin));
	    
	    return mainView;
	}

	/**
	 * Inits the basic layout elements
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// The title row's height is taken from R.dimen.menu_button.
		int imageSize = getResources().getDimensionPixelSize(R.dimen.menu_button);

		titleView = new TextView(getContext());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imageSize));

		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(getResources().getColor(R.color.title_text));
		int textSize = getResources()
				.getDimensionPixelSize(R.dimen.title_text);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling it
		// again.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleView.setSingleLine();
		addView(titleView);

		addView(getMainView());
	}
	
	/**
	 * day is an offset in days from today, and Calendar.add rolls over month ends. For example,
	 * day=1 on the 31st gives the next month's day name, then 1, then the city name.
	 */
	public void setCityAndDay(MeteoAddress city, int day) {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, day);
		String dayString = MeteoTextUtil.getDayString(getContext(), now)
				+ " " + now.get(Calendar.DAY_OF_MONTH) + ", "
				+ city.getCity();
		titleView.setText(dayString);
	}

	public void setForecastAndHour(DayForecast dayForecast, int realHour, Astronomy astronomy) {
		mainInformationsView.setDayForecast(dayForecast, true);
		mainInformationsView.setHour(realHour);
		
		// The background color id is read only after the forecast and hour have been set on
		// mainInformationsView.
		setBackgroundResource(mainInformationsView.getBottomColorResourceId());
		
		timelineView.setDayForecast(dayForecast, true, astronomy);
		// Hours per period come from integer division of 24. With 8 periods that is 3 h, so hour
		// 14 falls in period floor(14/3) = 4. A period count of 0 throws ArithmeticException.
		int hourPerItem = 24 / dayForecast.getPeriodCount();
		int period = (int) Math.floor((float)realHour / hourPerItem);
		timelineView.setPeriod(period, true);

        mainInformationsView.showStaticAnimations();

	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setAppDownload(String url) {
	}

}
