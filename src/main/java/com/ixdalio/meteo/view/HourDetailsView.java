/*
 * Shows the detailed readings of one forecast period: minimum, average and maximum temperature,
 * wind direction, force and gusts with a rotated arrow, freezing, snow and fog limits, accuracy,
 * rain probability, humidity, precipitation and pressure. The constructor inflates the layout
 * once. Each setPeriodForecast call then looks up the child views by id and overwrites their text,
 * so one instance can be reused for successive periods. A null forecast replaces all fourteen text
 * fields with a dash and reports the case to the log and to Analytics.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;

public class HourDetailsView extends RelativeLayout {
	
	/**
	 * Inflation happens here so the children exist before the first setPeriodForecast call, where
	 * findViewById would otherwise return null.
	 */
	public HourDetailsView(Context context) {
		super(context);
		
		init();
	}
	
	public void destroy() {
	}
	
	private void init() {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Passing this as parent with attachToRoot false lets the inflater build layout params for
    	// the root from this RelativeLayout, while addView below does the actual attaching.
    	View view = inflater.inflate(R.layout.view_hour_details , this, false);
        view.setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
		// The same offset serves as both top and bottom padding, while left and right stay zero.
		int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.expandableview_margin_top);
		view.setPadding(0, padding, 0, padding);
        addView(view);
	}
	
	public void setPeriodForecast(PeriodForecast periodForecast, int periodIndex, int cumulation) {
		if(periodForecast == null) {
			Log.e("IDMOBILE", "HourDetailsView.setPeriodForecast: forecast is null, periodIndex="+periodIndex+" cumulation="+cumulation);
			
			((TextView) findViewById(R.id.text_left1)).setText("-");
			((TextView) findViewById(R.id.text_left2)).setText("-");
			((TextView) findViewById(R.id.text_left3)).setText("-");
			((TextView) findViewById(R.id.text_right1)).setText("-");
			((TextView) findViewById(R.id.text_right2)).setText("-");
			((TextView) findViewById(R.id.text_right3)).setText("-");
			
			((TextView) findViewById(R.id.text_left4)).setText("-");
			((TextView) findViewById(R.id.text_left5)).setText("-");
			((TextView) findViewById(R.id.text_left6)).setText("-");
			((TextView) findViewById(R.id.text_left7)).setText("-");
			((TextView) findViewById(R.id.text_right4)).setText("-");
			((TextView) findViewById(R.id.text_right5)).setText("-");
			((TextView) findViewById(R.id.text_right6)).setText("-");
			((TextView) findViewById(R.id.text_right7)).setText("-");
        	
        	Analytics.getInstance(getContext()).onError("HourDetailsView.setPeriodForecast: forecast is null, periodIndex="+periodIndex+" cumulation="+cumulation);
			
		} else {
	    	
	    	// The unit is read from stored options on each call, so a unit change shows on the
	    	// next update without recreating the view.
	    	int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();
	    	
	    	((TextView) findViewById(R.id.text_left1)).setText(periodForecast.getTempMinString(temperatureUnit));
	    	((TextView) findViewById(R.id.text_left2)).setText(periodForecast.getTempAvgString(temperatureUnit));
	    	((TextView) findViewById(R.id.text_left3)).setText(periodForecast.getTempMaxString(temperatureUnit));
	    	
	    	Integer windDir = periodForecast.getWindDir();
	    	// With no wind direction the icon is left untouched and keeps whatever matrix an
	    	// earlier call set.
	    	if(windDir != null) {
	    		// the arrow points where the wind goes, opposite to where it comes from
	    		Integer windDirInt = (windDir.intValue() + 180 )% 360;
	    		ImageView iconWindDir = (ImageView) findViewById(R.id.icon_right1);
	    		int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.day_detail_icon_detail_small_width);
	    		int bitmapWidth = iconWindDir.getDrawable().getIntrinsicWidth();
		    	// Maps the drawable's intrinsic width onto the target icon width, e.g. a 96 px
		    	// drawable in a 48 px slot gives 0.5, and the height gets the same factor.
		    	float scale = (float)iconWidth / bitmapWidth;
		        // The rotation pivots on the centre of the scaled icon and uses the width for both
		        // axes, so the icon is treated as square.
		        float pivot = (float)iconWidth / 2;
		        Matrix matrix = new Matrix();
		        iconWindDir.setScaleType(ImageView.ScaleType.MATRIX);
		        // Calling postScale before postRotate means the rotation is applied to the already
		        // scaled image, so the pivot is in scaled view pixels.
		        matrix.postScale(scale, scale);
		        matrix.postRotate(windDirInt, pivot, pivot);
		        iconWindDir.setImageMatrix(matrix);
	    	}
	    	
	    	((TextView) findViewById(R.id.text_right1)).setText(periodForecast.getWindDirectionString(getContext()));
	    	((TextView) findViewById(R.id.text_right2)).setText(periodForecast.getWindForceString(getContext()));
	    	((TextView) findViewById(R.id.text_right3)).setText(periodForecast.getGustForceString(getContext()));
	    	
	    	((TextView) findViewById(R.id.text_left4)).setText(periodForecast.getZeroLimitString(getContext()));
	    	((TextView) findViewById(R.id.text_left5)).setText(periodForecast.getSnowLimitString(getContext()));
	    	((TextView) findViewById(R.id.text_left6)).setText(periodForecast.getFogLimitString(getContext()));
	    	((TextView) findViewById(R.id.text_left7)).setText(periodForecast.getAccuracyString());
	    	
	    	((TextView) findViewById(R.id.text_right4)).setText(periodForecast.getRainProbabilityString());
	    	((TextView) findViewById(R.id.text_right5)).setText(periodForecast.getHumidityString());
	    	((TextView) findViewById(R.id.text_right6)).setText(periodForecast.getPrecipitationString(getContext()));
	    	((TextView) findViewById(R.id.text_right7)).setText(periodForecast.getPressureString());
	    	
		}
	}
	
}
