/*
 * Supplies one page per forecast day to a paging view; each page is a LinearLayout that wraps a
 * single ForecastView. Callers push data through the setters, and the data setters plus the
 * language and unit setters raise per-data force-refresh flags. refresh pushes the current data
 * into an existing view using those flags, and setRefreshDone clears them. onCreateView builds a
 * fresh view for a day index, while the lifecycle and section methods unwrap the ForecastView at
 * child 0 and delegate to it. Only day index 0 receives the bulletin, waters, slopes, pollens,
 * pollutants and media lists.
 */
package com.ixdalio.meteo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.Page;

import java.util.List;

public class ForecastPage extends Page {

    private static final boolean LOG = false;

    private BaseActivity activity = null;
    /**
     * Pixel height read from a dimension resource; onCreateView applies it to the day-0 view only.
     */
    private int diapositiveHeightPx = 0;
    private Forecasts forecast = null;
    /**
     * Hour used to select the period forecast; refresh divides it by the forecast's cumulation.
     */
    private int hour = 0;
    private List<Water> waters = null;
    private List<Slope> slopes = null;
    private List<Video> webcams = null;
    private List<Video> videos = null;
    private List<Video> maps = null;
    private List<Video> animations = null;
    private Bulletin bulletin = null;
    private List<Astronomy> astronomies = null;
    private List<ScaleForecast> pollens;
    private List<ScaleForecast> pollutants;

    /**
     * Each flag is only ever OR-ed to true by the setters, so it stays true until setRefreshDone,
     * even if a later setter passes false.
     */
    private boolean forceRefreshForecast = false;
    private boolean forceRefreshMaps = false;
    private boolean forceRefreshVideos = false;
    private boolean forceRefreshWebcams = false;
    private boolean forceRefreshAnimations = false;
    private boolean forceRefreshWaters = false;
    private boolean forceRefreshSlopes = false;
    private boolean forceRefreshPollens = false;
    private boolean forceRefreshPollutants = false;

    /**
     * Last applied language and units; only a real change raises the related flags.
     */
    private String language;
    private int temperatureUnit;
    private int elevationUnit;
    private int speedUnit;

    private OnActionListener onActionListener = null;
    private ForecastView.OnPeriodChangeListener onPeriodChangeListener = null;
    private MainInformationsView.OnClickListener mainInformationsClickListener = null;

    public ForecastPage(BaseActivity activity) {
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        diapositiveHeightPx = activity.getResources().getDimensionPixelSize(R.dimen.diapositiveview_height);
    }

    public void setMainInformationsClickListener(MainInformationsView.OnClickListener listener) {
        this.mainInformationsClickListener = listener;
    }

    public void setOnPeriodChangeListener(ForecastView.OnPeriodChangeListener listener) {
        this.onPeriodChangeListener = listener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setForecast(Forecasts forecast) {
        setForecast(forecast, false);
    }

    /**
     * For example, setForecast(f, true) followed by setForecast(g, false) leaves forecast g with
     * the flag still true.
     */
    public void setForecast(Forecasts forecast,
                            boolean forceRefreshForecast) {
        this.forecast = forecast;
        this.forceRefreshForecast |= forceRefreshForecast;
    }

    /**
     * Also replaces astronomies, with null if null is passed.
     */
    public void setForecast(Forecasts forecast,
                            boolean forceRefreshForecast, List<Astronomy> astronomies) {
        this.forecast = forecast;
        this.astronomies = astronomies;
        this.forceRefreshForecast |= forceRefreshForecast;
    }

    public void setWaters(List<Water> waters) {
        setWaters(waters, false);
    }

    public void setWaters(List<Water> waters, boolean forceRefreshWaters) {
        this.waters = waters;
        this.forceRefreshWaters |= forceRefreshWaters;
    }

    public void setSlopes(List<Slope> slopes) {
        setSlopes(slopes, false);
    }

    public void setSlopes(List<Slope> slopes, boolean forceRefreshSlopes) {
        this.slopes = slopes;
        this.forceRefreshSlopes |= forceRefreshSlopes;
    }

    public void setWebcams(List<Video> webcams) {
        setWebcams(webcams, false);
    }

    public void setWebcams(List<Video> webcams, boolean forceRefreshWebcams) {
        this.webcams = webcams;
        this.forceRefreshWebcams |= forceRefreshWebcams;
    }

    public void setVideos(List<Video> videos) {
        setVideos(videos, false);
    }

    public void setVideos(List<Video> videos, boolean forceRefreshVideos) {
        this.videos = videos;
        this.forceRefreshVideos |= forceRefreshVideos;
    }

    public void setMaps(List<Video> maps) {
        setMaps(maps, false);
    }

    public void setMaps(List<Video> maps, boolean forceRefreshMaps) {
        this.maps = maps;
        this.forceRefreshMaps |= forceRefreshMaps;
    }

    public void setAnimations(List<Video> animations, boolean forceRefreshAnimations) {
        this.animations = animations;
        this.forceRefreshAnimations |= forceRefreshAnimations;
    }

    public void setAstronomies(List<Astronomy> astronomies) {
        this.astronomies = astronomies;
    }

    public void setBulletin(Bulletin bulletin) {
        this.bulletin = bulletin;
    }

    /**
     * The one-argument pollen and pollutant setters leave their flags unchanged.
     */
    public void setPollens(List<ScaleForecast> pollens) {
        this.pollens = pollens;
    }

    public void setPollens(List<ScaleForecast> pollens, boolean refresh) {
        this.pollens = pollens;
        this.forceRefreshPollens |= refresh;
    }

    public void setPollutants(List<ScaleForecast> pollutants) {
        this.pollutants = pollutants;
    }

    public void setPollutants(List<ScaleForecast> pollutants, boolean refresh) {
        this.pollutants = pollutants;
        this.forceRefreshPollutants |= refresh;
    }

    /**
     * language must be non-null because equals is called on it. The field starts null, so the
     * first call always raises these five flags; the waters, slopes, pollens and pollutants flags
     * are never touched here.
     */
    public void setLanguage(String language) {
        if (!language.equals(this.language)) {
            this.language = language;
            forceRefreshForecast = true;
            forceRefreshMaps = true;
            forceRefreshVideos = true;
            forceRefreshWebcams = true;
            forceRefreshAnimations = true;
        }
    }

    /**
     * The field starts at 0, so a first call with 0 raises nothing. Any change raises both the
     * forecast flag and the waters flag.
     */
    public void setTemperatureUnit(int temperatureUnit) {
        if (this.temperatureUnit != temperatureUnit) {
            this.temperatureUnit = temperatureUnit;
            forceRefreshForecast = true;
            forceRefreshWaters = true;
        }
    }

    public void setElevationUnit(int elevationUnit) {
        if (this.elevationUnit != elevationUnit) {
            this.elevationUnit = elevationUnit;
            forceRefreshForecast = true;
        }
    }

    public void setSpeedUnit(int speedUnit) {
        if (this.speedUnit != speedUnit) {
            this.speedUnit = speedUnit;
            forceRefreshForecast = true;
        }
    }


    /**
     * Every lifecycle method expects the layout built by onCreateView; a null view or an empty
     * layout is ignored.
     */
    public void showPage(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.resumeAdViews();
            }
        }
    }

    /**
     * forceRefreshForecast is read when the runnable runs 100 ms later, not when it is posted. If
     * setRefreshDone runs in between, false is passed.
     */
    public void startAnimations(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                final ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forecastView.startAnimations(forceRefreshForecast);
                    }
                }, 100);
            }
        }
    }

    public void hidePage(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.hideDrawings();
            }
        }
    }

    public void stopAnimations(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.stopAnimations();
            }
        }
    }

    /**
     * forecast must be set beforehand, since its address and day data are read here; index selects
     * the day.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, int position, int index, boolean firstTime) {
        LinearLayout mainLayout = new LinearLayout(rootView.getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ForecastView forecastView = new ForecastView(
                activity, forecast.getAddress(), index, hour, forecast.isWinter());
        forecastView.setSectionListener(sectionListener);
        forecastView.setOnActionListener(onActionListener);
        forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
        forecastView.setMainInformationsViewListener(mainInformationsClickListener);
        forecastView.setForecast(forecast.getDayForecast(index), true);

        // An astronomy entry is used only if the list reaches this index. For example, with 3
        // entries, day index 3 gets none.
        if (astronomies != null && astronomies.size() > index) {
            forecastView.setAstronomy(astronomies.get(index));
        }

        // The view is new, so the media setters are called with true to force a full fill.
        if (index == 0) {
            forecastView.setDiapositiveHeight(diapositiveHeightPx);
            forecastView.setBulletin(bulletin);
            forecastView.setWaters(waters);
            forecastView.setSlopes(slopes);
            forecastView.setPollens(pollens);
            forecastView.setPollutants(pollutants);
            forecastView.setWebcams(webcams, true);
            forecastView.setAnimations(animations, true);
            forecastView.setMaps(maps, true);
            forecastView.setVideos(videos, true);
        }

        mainLayout.addView(forecastView);

        return mainLayout;
    }

    public void onDestroyView(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.destroy();
            }
        }
    }

    @Override
    public void refresh(View previousView, int position, int index) {
        if (previousView != null) {
            LinearLayout previousMainLayout = (LinearLayout) previousView;
            if (previousMainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) previousMainLayout.getChildAt(0);
                forecastView.setSectionListener(sectionListener);
                forecastView.setOnActionListener(onActionListener);
                forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
                forecastView.setMainInformationsViewListener(mainInformationsClickListener);
                int previousHour = forecastView.getHour();
                if (hour != previousHour) {
                    forecastView.setHour(hour, true);
                }

                // The old symbol, daylight state and address are captured before any new data is
                // pushed, so they can be compared afterwards.
                int previousCode = forecastView.getCode();
                boolean previousDaylight = forecastView.isDaylight();
                MeteoAddress previousAddress = forecastView.getAddress();

                int cumulation = forecast.getCumulation();
                // For example, hour 14 with cumulation 3 gives period 4; cumulation must be
                // non-zero.
                int periodIndex = hour / cumulation;

                PeriodForecast periodForecast = forecast.getDayForecast(index).getPeriodForecast(periodIndex);
                // Without a period forecast nothing else is updated, although the listeners and
                // the hour were already applied.
                if (periodForecast != null) {
                    int code = periodForecast.getSymbol();
                    Astronomy astronomy = null;
                    if (astronomies != null && astronomies.size() > index) {
                        astronomy = astronomies.get(index);
                    }
                    boolean daylight = MeteoUtil.isDaylight(periodIndex, forecast.getCumulation(), astronomy);

                    MeteoAddress address = forecast.getAddress();

                    // The view's previous address must be non-null.
                    boolean addressChanged = !previousAddress.equals(address);

                    // Combined with the check below, a new symbol or daylight state at the same
                    // address leaves the running animations untouched.
                    boolean needRestartAnimation = ((previousCode != code) || (previousDaylight != daylight));

                    boolean animated = forecastView.isAnimated();

                    // Restart animations only if the view is animated AND
                    // the animated part changed AND the address changed
                    if (animated && needRestartAnimation && addressChanged) {
                        needRestartAnimation = true;
                    } else {
                        needRestartAnimation = false;
                    }

                    // Animations stop before the data swap and start again after it, so they run
                    // against the new state.
                    if (needRestartAnimation) {
                        stopAnimations(previousView, position, index);
                    }
                    // Alerts are cleared on every refresh.
                    forecastView.setAlerts(null);
                    forecastView.setForecast(forecast.getDayForecast(index), forceRefreshForecast);
                    forecastView.setAstronomy(astronomy);

                    if (index == 0) {
                        // The address is pushed, and the extra layout hidden, only on day 0 and
                        // only when the address changed.
                        if (addressChanged) {
                            forecastView.setAddress(address);
                            forecastView.hideExtraLayout(true);
                        }
                        forecastView.setBulletin(bulletin);
                        // Each data set passes its own accumulated flag, so unchanged data can be
                        // handed over without forcing.
                        forecastView.setWaters(waters, forceRefreshWaters);
                        forecastView.setSlopes(slopes, forceRefreshSlopes);
                        forecastView.setWebcams(webcams, forceRefreshWebcams);
                        forecastView.setAnimations(animations, forceRefreshAnimations);
                        forecastView.setMaps(maps, forceRefreshMaps);
                        forecastView.setVideos(videos, forceRefreshVideos);
                        forecastView.setPollens(pollens, forceRefreshPollens);
                        forecastView.setPollutants(pollutants, forceRefreshPollutants);
                    }
                    if (needRestartAnimation) {
                        startAnimations(previousView, position, index);
                    }
                }
            }
        }
    }

    @Override
    public void setRefreshDone() {
        forceRefreshForecast = false;
        forceRefreshMaps = false;
        forceRefreshVideos = false;
        forceRefreshWebcams = false;
        forceRefreshAnimations = false;
        forceRefreshSlopes = false;
        forceRefreshWaters = false;
        forceRefreshPollens = false;
        forceRefreshPollutants = false;
    }

    @Override
    public void closeSection(View v, int position, int index, int section) {
        if (v != null) {
            LinearLayout mainLayout = (LinearLayout) v;
            if (mainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) mainLayout.getChildAt(0);
                forecastView.closeSection(section);
            }
        }
    }

    @Override
    public void openSection(View v, int position, int index, int section) {
        if (v != null) {
            LinearLayout mainLayout = (LinearLayout) v;
            if (mainLayout.getChildCount() > 0) {
                ForecastView forecastView = (ForecastView) mainLayout.getChildAt(0);
                forecastView.openSection(section);
            }
        }
    }

}
