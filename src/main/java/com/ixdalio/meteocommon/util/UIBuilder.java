/*
 * Fills screen views: the banner area of a MainActivity and the detail fields of one forecast
 * period. setComboBanner decides whether ads may show and builds a banner factory and cascade
 * through MeteolibAdUtil. It then puts a new ComboBannerAdView in the layout in place of the old
 * one, registers it with the activity and starts loading. setPeriodDetails copies one period's
 * formatted values into TextViews found by id.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

public class UIBuilder {

	private static final boolean LOG = false;

	

	/**
	 * Expects layout to contain a ViewGroup with id ad_layout whose first child, if there is one,
	 * is a BannerAdView from an earlier call. Whenever no banner is shown, the activity's banner
	 * reference is cleared, but the visibility of layout and ad_layout is left as it was.
	 */
	public static void setComboBanner(MainActivity activity, ViewGroup layout, int adPlace, boolean ski) {
		boolean showAds = !MeteoUtil.isProVersion(activity.getPackageName())
				// cascade == ADNONE !!!, do not show ads
				&& !(Config.FORCE_CASCADE != null && 	Config.FORCE_CASCADE.length > 0 && Config.FORCE_CASCADE[0] == AdNetwork.NONE)
				// don't show ads if user paid
				&& !activity.userPaid();

		if (!showAds) {
			activity.setBannerAdView(null);
			return;
		}

		// This factory is the one handed to the view; getBannerCascade builds a separate one of
		// its own.
		AdFactory factory = MeteolibAdUtil.getNewBannerFactory(activity, adPlace, ski);
		List<AdNetwork> cascade = MeteolibAdUtil.getBannerCascade(activity, adPlace, ski, activity.getAdmobExtraConfigurations(), MeteolibAdUtil.getLeadboltConfigurations(activity));

		if (AdFactory.LOG) {
			Log.d("WEATHERAPP", "UIBuilder.setComboBanner: cascade=" + cascade);
		}
		
		// An empty cascade, or a single entry that is NONE or null, means this screen gets no
		// banner.
		if (cascade == null || cascade.size() == 0 ||
				 (cascade.size() == 1 && (cascade.get(0) == AdNetwork.NONE ||
					cascade.get(0) == null))) {
			activity.setBannerAdView(null);
			return;
		}

		layout.setVisibility(View.VISIBLE);
		ViewGroup adLayout = (ViewGroup)layout.findViewById(R.id.ad_layout);
		adLayout.setVisibility(View.VISIBLE);

		BannerAdView bannerAdView;

		String language = MeteoUtil.getLanguage(activity);
		AdDao adDao = new AdDao(activity);
		Location location = adDao.getLocationForAd(new AddressDao(activity).getCurrentCity());
		String adSize = activity.getString(R.string.adSize);
		bannerAdView = new ComboBannerAdView(activity);
		((ComboBannerAdView)bannerAdView).setAdFactory(factory);
		((ComboBannerAdView)bannerAdView).setCascade(cascade);
		bannerAdView.setAdSize(adSize);
		bannerAdView.setLocation(location);
		bannerAdView.setLanguage(language);

		if (AdFactory.LOG) {
			Log.i("WEATHERAPP", "UIBuilder.setComboBanner: bannerAdView=" + bannerAdView);
		}

		// The old banner is detached from the layout before destroy() is called on it. The cast
		// throws ClassCastException if the first child is not a BannerAdView.
		View oldAdView = adLayout.getChildAt(0);
		if (oldAdView != null) {
			adLayout.removeAllViews();
			if (AdFactory.LOG) {
				Log.i("WEATHERAPP", "UIBuilder.setComboBanner: destroying BannerAdView, child=" + oldAdView);
			}
			((BannerAdView)oldAdView).destroy();
		}

		adLayout.setVisibility(View.VISIBLE);
		adLayout.addView(bannerAdView);

		// The activity receives the new view before load() starts, so it already holds the current
		// banner while loading runs.
		activity.setBannerAdView(bannerAdView);
		bannerAdView.load();
	}

	/**
	 * Assumes dayForecastId and periodId exist in currentForecast. Temperatures are formatted with
	 * the unit read from OptionDao. Wind, gust and the zero, snow and fog limits take the context,
	 * while rain probability, accuracy, humidity and pressure need neither.
	 */
	public static void setPeriodDetails(Forecasts currentForecast, int dayForecastId, int periodId, View view) {
		PeriodForecast periodForecast = currentForecast.getDayForecast(dayForecastId).getPeriodForecast(periodId);

		OptionDao optionDao = new OptionDao(view.getContext());
		int tempUnit =  optionDao.getTemperatureUnit();

		
		Context context = view.getContext();
		
		((TextView)view.findViewById(R.id.val_temp_wind)).setText(periodForecast.getTempWindString(tempUnit));
		((TextView)view.findViewById(R.id.val_temp_min)).setText(periodForecast.getTempMinString(tempUnit));
		((TextView)view.findViewById(R.id.val_temp_max)).setText(periodForecast.getTempMaxString(tempUnit));
		((TextView)view.findViewById(R.id.val_force_wind)).setText(periodForecast.getWindForceString(context));
		((TextView)view.findViewById(R.id.val_dir_wind)).setText(periodForecast.getWindDirectionString(context));
		((TextView)view.findViewById(R.id.val_gust)).setText(periodForecast.getGustForceString(context));
		((TextView)view.findViewById(R.id.val_prob_rain_summary)).setText(periodForecast.getRainProbabilityString());
		((TextView)view.findViewById(R.id.val_zeroDegree)).setText(periodForecast.getZeroLimitString(context));
		((TextView)view.findViewById(R.id.val_snow)).setText(periodForecast.getSnowLimitString(context));
		((TextView)view.findViewById(R.id.val_fog)).setText(periodForecast.getFogLimitString(context));
		((TextView)view.findViewById(R.id.val_accuracy)).setText(periodForecast.getAccuracyString());
		((TextView)view.findViewById(R.id.val_humidity)).setText(periodForecast.getHumidityString());
		((TextView)view.findViewById(R.id.val_pressure)).setText(periodForecast.getPressureString());
	}


}
