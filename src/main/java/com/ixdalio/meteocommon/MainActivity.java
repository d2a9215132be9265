/*
 * Runs the app's main forecast screen: it loads forecasts through background tasks, chooses a
 * layout from orientation and form factor, and switches the main area between day pager, details,
 * radar, charts, videos or webcams, and slopes/waters views. Control normally flows onCreate, then
 * either the splash screen with launch or setupUI, then setDayContentView, then setContent for the
 * current view mode; each mode's setter either draws at once or starts a task through executeTask
 * and draws in the task callback. The running task, media player, popup manager, interstitial and
 * native ad manager live on the application object, so they survive activity recreation and are
 * only torn down in onDestroy when the activity is finishing. View state is held in fields that
 * onSaveInstanceState writes and onCreate reads back under the same keys. Banner, native ad pages
 * and interstitials are set up only while userPaid returns false.
 */
package com.ixdalio.meteocommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.MediaController;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.SelectionView;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoPlayerControl;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteo.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.LeftMenuAdapter;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.RightMenuAdapter;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.TabletLeftMenuAdapter;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.pages.AppengineChartPage;
import com.ixdalio.meteocommon.pages.DetailsPage;
import com.ixdalio.meteocommon.pages.ForecastPage;
import com.ixdalio.meteocommon.pages.NativeChartPage;
import com.ixdalio.meteocommon.pages.RadarPage;
import com.ixdalio.meteocommon.tasks.GetChartsDataTask;
import com.ixdalio.meteocommon.tasks.GetFileTask;
import com.ixdalio.meteocommon.tasks.GetFlashListTask;
import com.ixdalio.meteocommon.tasks.GetForecastTask;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.tasks.GetSlopesAndWatersTask;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;
import com.ixdalio.meteocommon.tasks.LaunchTask;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UIBuilder;
import com.ixdalio.meteocommon.util.WebappUtil;
import com.ixdalio.meteocommon.views.FavoritesDialog;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.SlopesView;
import com.ixdalio.meteocommon.views.VideosView;
import com.ixdalio.meteocommon.views.WatersView;
import com.ixdalio.meteocommon.views.WeekPager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract base for the per-country main activities; as a BillingListener its userPaid result
 * depends on the billing object's paid SKUs, among other sources.
 */
public abstract class MainActivity extends BaseActivity implements BillingListener {

	private static final boolean LOG = false;

	/**
	 * View mode indexes 0 to 5 are the values accepted by setContent and setBottomBarActiveButton;
	 * the latter throws IllegalArgumentException for any other value, so callers replace -1 with
	 * VIEW_WEATHER first.
	 */
	public static final int VIEW_WEATHER = 0;
	public static final int VIEW_DETAILS = 1;
	public static final int VIEW_RADAR = 2;
	public static final int VIEW_GRAPHICS = 3;
	public static final int VIEW_VIDEOS = 4;
	public static final int VIEW_SLOPES_WATERS = 5;

	public static final int VIEW_SPLASH = 10;

	/**
	 * Values stored in currentVideoType; the video tab listener assigns the tab button index
	 * directly, so tab 0 must be the flash list and tab 1 the webcam list.
	 */
	private static final int VIDEOTYPE_FLASH = 0;
	private static final int VIDEOTYPE_WEBCAM = 1;

	/**
	 * Native ad place ids passed to the AdViewManager that setPagerContent creates; being
	 * protected, static and non-final, a subclass can reassign them before the first pager is
	 * built.
	 */
	protected static int ADPLACE_NATIVE_SWIPE1 = 3;
	protected static int ADPLACE_NATIVE_SWIPE2 = 4;

	// States
	private int currentViewMode = VIEW_WEATHER;
	/**
	 * Pending view mode, or -1 for none; setContent uses it instead of its argument exactly once
	 * and then resets it, and setupVideo also clears it.
	 */
	private int nextViewMode = -1;
	/**
	 * Mode to fall back to when a video or webcam load fails or is cancelled; -1 means there is
	 * none and VIEW_WEATHER is used instead.
	 */
	private int previousViewMode = -1;

	/**
	 * Radar type last chosen or loaded, -1 when none; setRadarContent checks values below 3
	 * against the forecast and the radar callback overwrites it.
	 */
	private int currentRadarType = -1;

	/**
	 * Path of the movie being shown, null when none; phone landscape layout and the back key use
	 * it to decide between fullscreen video and the normal views, and releasePlayer clears it.
	 */
	private String currentMoviePath = null;
	/**
	 * Selects between the flash list and the webcam list when the videos mode is opened; kept
	 * across recreation through saved state.
	 */
	private int currentVideoType = VIDEOTYPE_FLASH;

	/**
	 * Local file of the webcam image on screen, null when none; both image views decode it with
	 * BitmapFactory.
	 */
	private String currentImagePath = null;

	private String currentWebappGeoid = null;

	private SearchInterface.Search currentSearch = null;

	// Views
	private int dayIndex = 0; // 0 is today, -1 is not on a day view
	/**
	 * Differs from dayIndex when ad pages are interleaved, so both are tracked and restored
	 * separately.
	 */
	private int pagerPosition = 0; // position in the pager, which may also contain ad pages
	private ViewPager viewPager; // Pager or WeekPager
	private SelectionView selectionView; // seekBar days for Pager
	/**
	 * Reset to 0 by setDayContentView and advanced by the week pager's scroll listener once a page
	 * has settled.
	 */
	private int weekPageIndex; // current week pager position
	/**
	 * Started in onResume and paused in onPause and when the side menu opens, so radar playback
	 * follows visibility.
	 */
	private RadarPage radarPage;

	// Forecasts
	private Forecasts currentForecast = null;

	// Flags and state
	private boolean mustReloadWebapp = true;
	/**
	 * Checked once after a successful launch and then cleared; while true, the video view opens if
	 * viewToShowOnUpdate is VIEW_VIDEOS and the country has videos.
	 */
	private boolean justUpdated = false;
	private int viewToShowOnUpdate = VIEW_WEATHER;
	/**
	 * setBanner rebuilds the banner only while this is true and clears it; setBannerAdView clears
	 * it when a view is supplied and sets it when the banner is dropped.
	 */
	private boolean doSetBanner = true; // for forced reloading during address change or language change
	/**
	 * Read from the R.bool.isTablet resource in setupUI and the splash screen; it picks menu
	 * layout, drawer width and whether landscape goes fullscreen for media.
	 */
	private boolean isTablet;
	/**
	 * Set by the language, speed, temperature and elevation callbacks and consumed when the side
	 * menu finishes closing, which then refreshes the search menu and redraws the current view.
	 */
	private boolean hasOptionChanged;
	/**
	 * True only when onCreate ran without saved state, i.e. a fresh start rather than a
	 * recreation; it triggers the analytics session start, the splash screen and the rating
	 * counter.
	 */
	private boolean sessionStarting = false;

	// Video
	private SurfaceView surfaceView;
	/**
	 * Bound to the R.id.controller view of whichever video layout setupVideo last ran on.
	 */
	private MediaController mediaController;
	/**
	 * Created once and rebound to the current player in every setupVideo call, since the player
	 * itself may be replaced.
	 */
	private VideoPlayerControl mediaPlayerControl;

	// Ads
	private BannerAdView adView;
	/**
	 * Created lazily by setPagerContent for unpaid users and reused by every later pager, with
	 * only its view type updated; removeADS drops it so pagers are rebuilt without it.
	 */
	private NativeAdPage nativeAdPage;

	// Listeners
	private ResultItem.OnResultSelectedListener onResultSelected = null;
	/**
	 * Both listeners are created on first request and then reused, so every menu or slide holder
	 * built later shares the same instance.
	 */
	private DoubleSlideHolder.OnSlideListener onSlideListener = null;
	

	/**
	 * The four store-specific menu lists are all delegated to DefaultMenuItemProvider with this
	 * activity as context.
	 */
	@Override
	public List<MenuListItem> getGoogleMenuItems() {
		return DefaultMenuItemProvider.getGoogleMenuItems(this);
	}

	@Override
	public List<MenuListItem> getAmazonMenuItems() {
		return DefaultMenuItemProvider.getAmazonMenuItems(this);
	}

	@Override
	public List<MenuListItem> getSamsungMenuItems() {
		return DefaultMenuItemProvider.getSamsungMenuItems(this);
	}

	@Override
	public List<MenuListItem> getHuaweiMenuItems() {
		return DefaultMenuItemProvider.getHuaweiMenuItems(this);
	}

	/**
	 * The keys written here must match the reads in onCreate; the player, task and ad objects are
	 * not saved because they are held by the application object.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the current layout
		outState.putInt("nextViewMode", nextViewMode);
		outState.putInt("currentViewMode", currentViewMode);
		outState.putInt("previousViewMode", previousViewMode);
		outState.putInt("currentVideoType", currentVideoType);
		outState.putInt("currentRadarType", currentRadarType);
		outState.putInt("weekPageIndex", weekPageIndex);
		outState.putInt("dayIndex", dayIndex);
		outState.putInt("pagerPosition", pagerPosition);
		outState.putString("currentMoviePath", currentMoviePath);
		outState.putString("currentImagePath", currentImagePath);
		outState.putBoolean("mustReloadWebapp", mustReloadWebapp);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// super.onCreate runs first so the base activity can set up billing fields and menus used
		// below.
		super.onCreate(savedInstanceState);
		
		// IdMobile only: log everything
		if (AppUtil.isIdmobileDevice(this)) {
			// On a device recognised by AppUtil, logging for analytics and billing is switched on
			// globally and ad factories are told to serve test ads.
			Log.w("IDMOBILE", this + ".onCreate: enabling logging for IDMobile device");
			Analytics.LOG = true;
			Billing.LOG = true;
			AdFactory.TEST_ADS = true;
		}

		// SET LANGUAGE
		AppUtil.setLocale(this, MeteoUtil.getLanguage(getApplicationContext()));

		// BACK FROM BACKGROUND?
		sessionStarting = savedInstanceState == null;

		// ANALYTICS
		Analytics.setAnalyticsCollectionEnabled(!new OptionDao(this).getOptOut());
		// Analytics collection is enabled unless the stored opt-out option is set, and every
		// analytics network is registered with its id before any event is sent.
		Analytics.setAppStore(0);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, getString(R.string.flurry_api_key));
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
		Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
		Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());

		// RESTORE SAVED UI
		if (savedInstanceState == null) {
			// With no saved state nextViewMode still holds its initial -1, so the screen opens on
			// the weather view.
			if (nextViewMode == -1) {
				currentViewMode = VIEW_WEATHER;
			}
		} else {
			// Restoring uses Bundle.getInt, which yields 0 for a missing key, i.e. VIEW_WEATHER
			// for the mode fields.
			nextViewMode = savedInstanceState.getInt("nextViewMode");
			currentViewMode = savedInstanceState.getInt("currentViewMode");
			previousViewMode = savedInstanceState.getInt("previousViewMode");
			currentRadarType = savedInstanceState.getInt("currentRadarType");
			currentVideoType = savedInstanceState.getInt("currentVideoType");
			weekPageIndex = savedInstanceState.getInt("weekPageIndex");
			dayIndex = savedInstanceState.getInt("dayIndex");
			pagerPosition = savedInstanceState.getInt("pagerPosition");
			currentMoviePath = savedInstanceState.getString("currentMoviePath");
			currentImagePath = savedInstanceState.getString("currentImagePath");
			mustReloadWebapp = savedInstanceState.getBoolean("mustReloadWebapp");
		}

		// LOAD FORECASTS FROM MEMORY
		ForecastDao forecastDao = new ForecastDao(getApplicationContext());
		// The cached forecast may be null on a first run; the display decision below treats null
		// like stale data.
		currentForecast = forecastDao.getForecasts();

		// IF STARTING, CHECK IF WIDGET
		String startSource = "home";
		if (getIntent() != null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String eventData = uri.toString();
				// appwidget uri
				if (eventData.startsWith(getPackageName() + "://widget/id/")) {
					// The id is the last path segment; for example a URI ending in /widget/id/42
					// looks up the city saved for widget 42.
					int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
					LiveDao liveDao = new LiveDao(getApplicationContext());
					// The city is saved only when it differs from the current one, so the forecast
					// loaded next is the widget's city without rewriting an unchanged value.
					MeteoAddress address = liveDao.getAppwidgetAddress(appWidgetId);
					if (address != null) {
						AddressDao addressDao = new AddressDao(getApplicationContext());
						MeteoAddress currentAddress = addressDao.getCurrentCity();
						if (address != null && (currentAddress == null || !address.equals(currentAddress))) {
							addressDao.saveCurrentCity(address);
						}
						startSource = "appwidget";
					} else {
						Analytics.getInstance(this).onError("widget-noaddress-" + appWidgetId);
					}
				}
			}
		}

		// A session start is reported only on a fresh start, not when the activity is recreated
		// from saved state.
		if (sessionStarting) {
			Analytics.getInstance(getApplicationContext()).onStartSession(startSource);
		}

		// POPUP MANAGER
		if (!userPaid() && getPopupManager() == null) {
			// The popup manager is kept on the application, so it is built only when the user has
			// not paid and no earlier instance survived.
			setupPopupManager();
		}

		// BILLING
		setupBilling();

		// DISPLAY
		if (currentForecast == null || currentForecast.isOutOfDate() || sessionStarting) {
			// A fresh start, missing forecast or stale forecast goes through the splash screen and
			// LaunchTask; otherwise the UI is rebuilt at once, with the progress dialog shown if a
			// task from before recreation is still running.
			setupSplashScreenUi();
			launch(sessionStarting);
		} else {
			setupUI(getCurrentTask() == null ? false : true);
		}

	}

	/**
	 * Loads one address's forecast through executeTask, which cancels any running task first. On
	 * success displayForecasts stores and draws it and popups are told of a load. On failure, if
	 * the forecast already shown is for the same address, a toast appears unless that data is
	 * stale and the device is offline, which raises an alert instead; for another address an alert
	 * is shown, with true as its last argument only when no forecast was ever loaded.
	 */
	private void loadForecast(final MeteoAddress address) {
		GetForecastTask task = new GetForecastTask(this, address, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				// The task is cleared inside displayForecasts, so only the dialog is hidden here.
				setShowProgressDialog(false);
				Forecasts forecasts = (Forecasts) result;
				displayForecasts(forecasts);
				notifyLoad();
			}

			@Override
			public void onFailed(Object result) {
				setShowProgressDialog(false);
				setCurrentTask(null);
				if (currentForecast != null && currentForecast.getAddress().equals(address)) {
					if (currentForecast.isOutOfDate()) {
						if (NetworkUtil.isConnected(MainActivity.this)) {
							showToast(getString(R.string.failed_page));
						} else {
							showAlert(getString(R.string.error), getString(R.string.not_connected), false);
						}
					} else {
						// resume to data already loaded
						showToast(getString(R.string.failed_page));
					}
				} else {
					if (NetworkUtil.isConnected(MainActivity.this)) {
						showAlert(getString(R.string.error), getString(R.string.failed_page), currentForecast == null);
					} else {
						showAlert(getString(R.string.error), getString(R.string.not_connected), currentForecast == null);
					}
				}
			}

			@Override
			public void onCancelled() {
				setShowProgressDialog(false);
				setCurrentTask(null);
			}
		});
		executeTask(task);
	}

	/**
	 * Reloads a forecast that went stale while the activity was in the background, unless a task
	 * is already running, and then refreshes any home-screen widgets.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// reload forecasts that went out of date while in background
		if (getCurrentTask() == null && currentForecast != null && currentForecast.isOutOfDate()) {
			loadForecast(getCurrentMeteoAddressNotNull());
		}
		// refresh widget if any
		MeteoWidgetProvider.refreshAppwidgets(getApplicationContext());
	}

	/**
	 * Restarts the radar, banner and native ads paused in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (radarPage != null) {
			radarPage.start();
		}
		if (adView != null) {
			adView.resume();
		}
		if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
			((MeteoCommonApplication) getApplication()).getAdViewManager().resume();
		}
	}

	/**
	 * The player is only released when the activity is finishing; on a rotation it stays on the
	 * application object so playback survives.
	 */
	@Override
	protected void onPause() {
		if (radarPage != null) {
			radarPage.pause();
		}
		if (adView != null) {
			adView.pause();
		}
		if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
			((MeteoCommonApplication) getApplication()).getAdViewManager().pause();
		}
		if (isFinishing() && getPlayer() != null) {
			releasePlayer();
		}
		super.onPause();
	}

	/**
	 * Same finishing-only release as onPause, covering paths where onStop runs without the player
	 * already released.
	 */
	@Override
	protected void onStop() {
		if (isFinishing() && getPlayer() != null) {
			releasePlayer();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only when finishing, because after a configuration change the new instance
		// reuses the task, ads, popup manager and player held by the application. It cancels the
		// task, ends the analytics session, clears the location provider, destroys banner,
		// interstitial and native ads, aborts popups, releases the player and resets the view mode
		// and banner flag.
		if (isFinishing()) {
			AsyncTask currentTask = getCurrentTask();
			if (currentTask != null) {
				currentTask.cancel(true);
				setCurrentTask(null);
			}
			Analytics.getInstance(getApplicationContext()).onEndSession();
			MeteoLocationProvider.clean();
			currentForecast = null;
			surfaceView = null;
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			if (((MeteoCommonApplication) getApplication()).getInterstitialAd() != null) {
				((MeteoCommonApplication) getApplication()).getInterstitialAd().destroy();
				((MeteoCommonApplication) getApplication()).setInterstitialAd(null);
			}
			if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
				((MeteoCommonApplication) getApplication()).getAdViewManager().destroy();
				((MeteoCommonApplication) getApplication()).setAdViewManager(null);
			}
			if (getPopupManager() != null) {
				getPopupManager().abort();
				((MeteoCommonApplication) getApplication()).setPopupManager(null);
			}
			if (getPlayer() != null) {
				releasePlayer();
			}
			currentViewMode = VIEW_WEATHER;
			doSetBanner = true;
		}
		super.onDestroy();
	}

	/**
	 * Callers check getPlayer for null first; clearing the movie path makes the next video view
	 * show the list rather than resume a movie.
	 */
	private void releasePlayer() {
		getPlayer().release();
		setPlayer(null);
		currentMoviePath = null;
	}

	/**
	 * Called when the current city is changed
	 */
	@Override
	public void onAddressChanged(MeteoAddress address) {
		// The side menu is closed first; a forecast already shown for this address that is still
		// fresh is reused and only the dialog is hidden, otherwise the forecast is fetched.
		hideKeyboard();
		close();
		if (currentForecast != null && currentForecast.getAddress().equals(address) && !currentForecast.isOutOfDate()) {
			setShowProgressDialog(false);
		} else {
			loadForecast(address);
		}
	}

	/**
	 * Called when the language preference changed
	 */
	@Override
	public void onLocaleChanged(String lang) {
		// The popup manager takes a two-letter lowercase code, e.g. fr_FR gives fr. The movie path
		// is cleared because the rebuilt layout has a new surface, and the banner is destroyed so
		// it is rebuilt for the new language and country.
		AppUtil.setLocale(this, lang);
		hasOptionChanged = true;
		// reopen popup manager with new language
		if (getPopupManager() != null) {
			getPopupManager().changeLanguage(lang.toLowerCase().substring(0, 2));
		}
		// force reloading movie (invalid surfaceView)
		currentMoviePath = null;
		// force reloading webapp (language change)
		mustReloadWebapp = true;
		// force reloading ads (language and country change)
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		doSetBanner = true;
		setupUI(false);
	}

	/**
	 * Called when configuration changes (screen rotation)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The stored locale is read before super runs; if the new system locale's two-letter
		// language differs from it, the stored one is applied again. For example a stored fr and a
		// system switch to de_DE compares de with fr and calls onLocaleChanged with fr.
		OptionDao optionDao = new OptionDao(getApplicationContext());
		String alreadyLocale = optionDao.getLocale();
		String lang = newConfig.locale.toString();
		super.onConfigurationChanged(newConfig);
		if (alreadyLocale != null && !lang.toLowerCase().substring(0, 2).equals(alreadyLocale.toLowerCase().substring(0, 2))) {
			onLocaleChanged(alreadyLocale);
		}
	}

	/**
	 * Starts the LaunchTask and displays the forecasts it returns
	 */
	private void launch(final boolean sessionStarting) {
		// On success it shows the forecast, then opens videos if an update requested it, then runs
		// the help and rating flow: the first run shows help and marks it viewed. Later fresh
		// sessions add one to the rating count while it is below Config.RATING_CYCLE_COUNT, and
		// the session where it equals that value shows the rating dialog instead of notifying
		// popups. Failure alerts when no forecast exists, else redraws with the old one;
		// cancelling finishes the activity.
		LaunchTask task = new LaunchTask(this, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				Forecasts forecasts = (Forecasts) result;
				displayForecasts(forecasts);
				if (justUpdated) {
					justUpdated = false;
					if (viewToShowOnUpdate == VIEW_VIDEOS && MeteoUtil.hasVideosForCountry(forecasts.getAddress().getCountryISO2())) {
						setContent(viewToShowOnUpdate);
					}
				}
				RatingDao ratingDao = new RatingDao(getApplicationContext());
				if (ratingDao.getHelpViewed()) {
					int ratingCount = ratingDao.getRatingCount();
					if (sessionStarting && ratingCount == Config.RATING_CYCLE_COUNT) {
						showRateDial(0);
					} else {
						if (sessionStarting && ratingCount < Config.RATING_CYCLE_COUNT) {
							ratingDao.saveRatingCount(ratingCount + 1);
						}
						if (getPopupManager() != null) {
							if (sessionStarting) {
								getPopupManager().notifyStart();
							} else {
								getPopupManager().notifyLoad();
							}
						}
					}
				} else {
					showHelpDialog(0);
					ratingDao.saveHelpViewed(true);
				}
			}

			@Override
			public void onFailed(Object result) {
				setCurrentTask(null);
				if (currentForecast == null) {
					showAlert(getString(R.string.error), getString(R.string.failed_page), true);
				} else {
					setupUI(false);
				}
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				finish();
			}
		});
		executeTask(task);
	}

	/**
	 * Display the forecasts and manage views
	 */
	@Override
	public void displayForecasts(Forecasts forecasts) {
		// Order matters: the task is cleared and the forecast stored and persisted before
		// resetDayView returns to day 0 of the weather view and the banner is marked for rebuild,
		// so setupUI draws the new data from scratch.
		setCurrentTask(null);
		currentForecast = forecasts;
		ForecastDao forecastDao = new ForecastDao(getApplicationContext());
		forecastDao.saveForecasts(forecasts);
		resetDayView();
		doSetBanner = true;
		setupUI(false);
	}

	/**
	 * Unlocks the orientation that the splash screen may have locked to portrait, then picks the
	 * layout for the current orientation and form factor; an orientation other than portrait or
	 * landscape matches no case and leaves the content unchanged.
	 */
	private void setupUI(boolean showProgressDialog) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;
		setShowProgressDialog(showProgressDialog);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT: {
			if (isTablet) {
				setTabletPortraitContent();
			} else {
				setPhonePortraitContent();
			}
			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE: {
			if (isTablet) {
				setTabletLandscapeContent();
			} else {
				setPhoneLandscapeContent();
			}
			break;
		}
		}
	}

	/**
	 * Phones in portrait always use the day layout with its bottom bar, whatever the current mode.
	 */
	private void setPhonePortraitContent() {
		setWrapContentView(true, true);
		setDayContentView();
	}

	/**
	 * Phone landscape shows only fullscreen media or the week pager: a radar or video movie goes
	 * fullscreen, a webcam image goes fullscreen, and anything else falls back to the week pager,
	 * which forces the weather mode.
	 */
	private void setPhoneLandscapeContent() {
		setWrapContentView(false);
		if (currentViewMode == VIEW_RADAR && currentMoviePath != null) {
			setMovieFullscreenContentView();
		} else if (currentViewMode == VIEW_VIDEOS && currentMoviePath != null) {
			setMovieFullscreenContentView();
		} else if (currentViewMode == VIEW_VIDEOS && currentImagePath != null) {
			setImageFullscreenContentView();
		} else {
			setWeekContentView();
		}
	}

	/**
	 * Tablets keep the day layout in both orientations; only the maximum drawer width changes,
	 * 0.67 of the screen here and 0.25 in landscape.
	 */
	private void setTabletPortraitContent() {
		setWrapContentView(true, false);
		setMaxDrawerWidth(0.67f);
		setDayContentView();
	}

	private void setTabletLandscapeContent() {
		setWrapContentView(true, false);
		setMaxDrawerWidth(0.25f);
		setDayContentView();
	}

	/**
	 * Special case that interrupts loading
	 */
	@Override
	public boolean onCancelProgressDialog() {
		// With no task, the only loading to stop is the slopes view web view. Cancelling
		// LaunchTask finishes the activity since it runs behind the splash screen with no forecast
		// UI. The task is cleared in every case and the dismissal is reported as handled.
		AsyncTask currentTask = getCurrentTask();
		if (currentTask == null) {
			SimpleWebView webView = getSimpleWebView();
			if (currentViewMode == VIEW_SLOPES_WATERS && webView != null && webView.isLoading()) {
				webView.stopLoading();
			} else {
				Log.e("IDMOBILE", "MainActivity.onCancelProgressDialog: currentTask is null (not MeteoSki) and progress dialog was dismissed");
			}
		} else {
			currentTask.cancel(true);
			if (currentTask.getClass() == LaunchTask.class) {
				finish();
			}
		}
		setCurrentTask(null);
		return true;
	}

	/**
	 * Checked in order: a Config.FORCE_PAID override, then any paid SKU from billing, then the
	 * paid flag stored in AdDao.
	 */
	@Override
	public boolean userPaid() {
		if (Config.FORCE_PAID != null) {
			Log.w("IDMOBILE", "MainActivity.userPaid: forcing has paid to " + Config.FORCE_PAID);
			return Config.FORCE_PAID;
		}

		if (billing != null && billing.getPaidSkus().size() > 0) {
			return true;
		}

		return new AdDao(getApplicationContext()).getPaid();
	}

	/**
	 * Does nothing when billing has not been set up.
	 */
	@Override
	public void launchPurchaseFlow(String productId) {
		if (billing == null) {
			return;
		}
		billing.purchase(this, productId);
	}

	/**
	 * After the popup manager is aborted and the banner container emptied and hidden, a pager that
	 * holds a native ad page is rebuilt; because userPaid now returns true, the new pager gets no
	 * native ad positions.
	 */
	@Override
	public void removeADS() {
		// kill popup manager
		if (getPopupManager() != null) {
			getPopupManager().abort();
			((MeteoCommonApplication) getApplication()).setPopupManager(null);
		}
		// clean ad layout
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
		// if native, destroy and redraw
		if (viewPager != null && nativeAdPage != null) {
			nativeAdPage = null;
			setupUI(false);
		}
		super.removeADS();
	}

	/**
	 * Counterpart of pauseAnimations for the mode on screen; in video mode it reattaches the
	 * player to the surface it was detached from.
	 */
	private void resumeAnimations() {
		switch (currentViewMode) {
		case VIEW_WEATHER:
			if (viewPager != null && (viewPager instanceof Pager)) {
				((Pager) viewPager).startAnimations(pagerPosition);
			}
			break;
		case VIEW_RADAR:
			if (radarPage != null) {
				radarPage.resume();
			}
			break;
		case VIEW_VIDEOS:
			MediaPlayer player = getPlayer();
			if (player != null) {
				if (surfaceView == null) {
					Log.e("IDMOBILE", "MainActivity.resumeAnimations: surfaceView is null, should not");
				} else {
					player.setDisplay(surfaceView.getHolder());
				}
			}
			break;
		}
	}

	/**
	 * In weather mode it casts the main layout's first child to Pager, relying on
	 * setMainLayoutContent always placing the current content at index 0.
	 */
	private void pauseAnimations() {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		View currentChild = mainLayout.getChildAt(0);
		switch (currentViewMode) {
		case VIEW_WEATHER:
			((Pager) currentChild).stopAnimations(pagerPosition);
			break;
		case VIEW_RADAR:
			if (radarPage != null) {
				radarPage.pause();
			}
			break;
		case VIEW_VIDEOS:
			MediaPlayer player = getPlayer();
			if (player != null) {
				player.setDisplay(null);
			}
			break;
		}
	}

	/**
	 * Builds the combined banner only once per doSetBanner cycle and only for unpaid users,
	 * picking the winter variant from the forecast; an existing banner is shown either way.
	 */
	private void setBanner() {
		if (!userPaid() && doSetBanner) {
			doSetBanner = false;
			ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
			boolean isWinter = false;
			if (currentForecast != null) {
				isWinter = currentForecast.isWinter();
			}
			UIBuilder.setComboBanner(this, mainLayout, currentViewMode, isWinter);
		}
		showBanner();
	}

	/**
	 * The banner is made invisible rather than gone, so the layout keeps its space while an ad
	 * page is on screen.
	 */
	@Override
	public void hideBanner() {
		if (adView != null) {
			adView.pause();
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showBanner() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.resume();
		}
	}

	/**
	 * Selecting a search or favourite result loads that address's forecast through loadForecast.
	 */
	private ResultItem.OnResultSelectedListener getOnResultSelected() {
		if (onResultSelected == null) {
			onResultSelected = new ResultItem.OnResultSelectedListener() {
				@Override
				public void onResultSelected(MeteoAddress newAddress) {
					loadForecast(newAddress);
				}
			};
		}
		return onResultSelected;
	}

	/**
	 * Views are paused when the menu starts opening and resumed only once it has fully closed; any
	 * option changed meanwhile refreshes the search menu items and redraws the current view mode.
	 */
	private DoubleSlideHolder.OnSlideListener getOnSlideListener() {
		if (onSlideListener == null) {
			onSlideListener = new DoubleSlideHolder.OnSlideListener() {
				@Override
				public void onSlideStart(boolean opened) {
					// If the panel is closed, we don't care about pausing views
					if (opened) {
						pauseAnimations();
					}
				}

				@Override
				public void onSlideCompleted(boolean opened) {
					// If the panel just opened, nothing to do
					if (opened) {
						return;
					}
					resumeAnimations();
					if (hasOptionChanged) {
						hasOptionChanged = false;
						SearchInterface searchMenuAdapter;
						if (isTablet) {
							searchMenuAdapter = (SearchInterface) getLeftMenuAdapter();
						} else {
							searchMenuAdapter = (SearchInterface) getRightMenuAdapter();
						}
						searchMenuAdapter.refreshItems();
						setContent(currentViewMode);
					}
				}
			};
		}
		return onSlideListener;
	}

	/**
	 * Inflates the day layout and resets the week pager index. Tablets get a left menu listing the
	 * saved addresses and a right button that loads and shows more apps; phones get a plain left
	 * menu and a right search menu with saved addresses. The title view is then set and the
	 * current mode drawn.
	 */
	private void setDayContentView() {
		setOnSlideListener(getOnSlideListener());
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		setContentView(R.layout.day_forecast);
		weekPageIndex = 0;
		if (isTablet) {
			TabletLeftMenuAdapter leftMenuAdapter = new TabletLeftMenuAdapter(this, new AddressDao(getApplicationContext()).getAddresses(), 0, getOnResultSelected());
			setLeftSideMenu(leftMenuAdapter);
			setRightMenuButtonBackgroundResource(R.drawable.btmenuplus, new View.OnClickListener() {
				public void onClick(View view) {
					setShowProgressDialog(true);
					// A popup manager is created here on demand, so the more-apps button works
					// even when setupPopupManager skipped it.
					if (getPopupManager() == null) {
						PopupManager popupManager = new PopupManager(getApplicationContext(), 0, MeteoUtil.getLanguage(getApplicationContext()), false);
						((MeteoCommonApplication) getApplication()).setPopupManager(popupManager);
					}
					getPopupManager().loadMoreapps(new TaskListener() {
						@Override
						public void onSucceed(Object result) {
							setShowProgressDialog(false);
							getPopupManager().showMoreapps();
						}

						@Override
						public void onFailed(Object result) {
							setShowProgressDialog(false);
							// If more-apps loading fails the developer page URL is opened instead.
							showUrl(AppUtil.getDeveloperPageUrl(0));
						}

						@Override
						public void onCancelled() {
							setShowProgressDialog(false);
						}
					});
				}
			});
		} else {
			LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(this, 0);
			setLeftSideMenu(leftMenuAdapter);
			RightMenuAdapter rightMenuAdapter = new RightMenuAdapter(this, new AddressDao(getApplicationContext()).getAddresses(), getOnResultSelected());
			setRightSideMenu(rightMenuAdapter);
			setRightMenuButtonBackgroundResource(R.drawable.btsearch);
		}
		setLeftMenuButtonBackgroundResource(R.drawable.btmenu);
		View titleView = getTitleView();
		setTitleView(titleView, R.id.title_textview);
		setContent(currentViewMode);
	}

	/**
	 * Week pager for phone landscape; only a running radar task is cancelled, since the radar view
	 * is being left, while other tasks continue.
	 */
	private void setWeekContentView() {
		currentMoviePath = null;
		currentViewMode = VIEW_WEATHER;
		AsyncTask currentTask = getCurrentTask();
		if (currentTask != null) {
			if (currentTask.getClass() == GetRadarTask.class) {
				currentTask.cancel(true);
				setCurrentTask(null);
			}
		}
		setWrapContentView(false);
		resetDayView();
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		viewPager = new WeekPager(getApplicationContext(), currentForecast);
		viewPager.setCurrentItem(weekPageIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// An offset equal to the full width is treated as the next page settled, and a page
			// counts only at offset 0. For example position 2 with offset equal to the width
			// becomes position 3 at 0, so weekPageIndex becomes 3 and week3 is logged once.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (positionOffsetPixels >= viewPager.getWidth()) {
					positionOffsetPixels = 0;
					position++;
				}
				if (positionOffsetPixels == 0) {
					if (weekPageIndex != position) {
						weekPageIndex = position;
						Analytics.getInstance(getApplicationContext()).onPageView("week" + weekPageIndex);
					}
				}
			}
		});
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		setContentView(viewPager);
		setShowProgressDialog(false);
		Analytics.getInstance(getApplicationContext()).onPageView("week");
	}

	/**
	 * Returns the address from the DAO, or the default address if the DAO returns null
	 */
	private MeteoAddress getCurrentMeteoAddressNotNull() {
		MeteoAddress currentMeteoAddress = new AddressDao(getApplicationContext()).getCurrentCity();
		if (currentMeteoAddress == null) {
			currentMeteoAddress = DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2);
		}
		return currentMeteoAddress;
	}

	/**
	 * Shared by the weather, details and graphics pagers: it sets the mode and bottom bar,
	 * prepares the native ad page, sizes the pager to the forecast's day count, restores the last
	 * pager position, installs the page selection listener, then places the pager, banner and
	 * title.
	 */
	private void setPagerContent(Pager pager, int viewMode, Page page, String pageViewName, String selectedPageViewName) {
		MeteoAddress currentMeteoAddress = getCurrentMeteoAddressNotNull();
		setShowProgressDialog(false);
		if (currentViewMode != viewMode) {
			doSetBanner = true; // prevents rebuilding the banner when the view mode does not change
		}
		currentViewMode = viewMode;
		setBottomBarActiveButton(currentViewMode, currentMeteoAddress);
		currentImagePath = null;
		// remove previous page
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		// prepare native ad if any
		if (nativeAdPage == null) {
			// The native ad manager is created once and kept on the application; paid users get no
			// ad page, so setAdPage receives null.
			if (!userPaid()) {
				AdViewManager adViewManager = CountryApplication.getInstance().getAdViewManager();
				if (adViewManager == null) {
					adViewManager = new AdViewManager(this, ADPLACE_NATIVE_SWIPE1, ADPLACE_NATIVE_SWIPE2);
					adViewManager.setAddress(getCurrentMeteoAddressNotNull());
					adViewManager.setNativeIds(AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_native_advanced_swipe_id),getString(R.string.admob_native_advanced_swipe2_id));
					adViewManager.setNativeIds(AdNetwork.FACEBOOK, getString(R.string.facebook_native_swipe_placement_id),getString(R.string.facebook_native_swipe2_placement_id));
					CountryApplication.getInstance().setAdViewManager(adViewManager);
				}
				nativeAdPage = new NativeAdPage(this, adViewManager, currentViewMode);
			}
		} else {
			nativeAdPage.setViewType(currentViewMode);
		}
		pager.setAdPage(nativeAdPage);
		pager.setContentPage(page);
		pager.setCount(currentForecast.getDayCount());
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageReallySelectedListener(new OnMeteoPageSelectedListener(selectedPageViewName));
		viewPager = pager;
		setMainLayoutContent(viewPager);
		setBanner();
		setTitle(currentMeteoAddress.getCity(), dayIndex);
		Analytics.getInstance(getApplicationContext()).onPageView(pageViewName);
	}

	/**
	 * Paid users get null ad positions, so the pager holds only day pages.
	 */
	private void setWeatherContent() {
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION, null);
		setPagerContent(pager, VIEW_WEATHER, new ForecastPage(currentForecast), "home", "day");
	}

	private void setDetailsContent() {
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION, null);
		setPagerContent(pager, VIEW_DETAILS, new DetailsPage(this, pager, currentForecast), "details", "details");
	}

	/**
	 * Countries with hourly forecasts draw native charts from the data GetChartsDataTask caches;
	 * others use the app engine chart page, which receives the progress dialog for its own
	 * loading.
	 */
	private void setGraphicsContent() {
		Page graphics;
		MeteoAddress address = getCurrentMeteoAddressNotNull();
		boolean hasHourly = MeteoUtil.hasHourlyForecastForCountry(address.getCountryISO2());
		if (hasHourly) {
			graphics = new NativeChartPage(getApplicationContext(), getCurrentMeteoAddressNotNull());
		} else {
			graphics = new AppengineChartPage(getApplicationContext(), getCurrentMeteoAddressNotNull(), getProgressDialog());
		}
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION, null);
		setPagerContent(pager, VIEW_GRAPHICS, graphics, "charts", "charts");
	}

	/**
	 * Countries without graphics fall back to the weather view, and countries without hourly data
	 * draw charts directly. Cached chart data is reused when it is for the current city's geoname
	 * id and at most one hour old: data saved 40 minutes ago is drawn at once, data 61 minutes old
	 * is fetched again.
	 */
	private void getGraphicsAndSetContent() {
		MeteoAddress address = getCurrentMeteoAddressNotNull();
		boolean hasGraphics = MeteoUtil.hasGraphics(address.getCountryISO2());
		if (!hasGraphics) {
			setWeatherContent();
			return;
		}
		if (!MeteoUtil.hasHourlyForecastForCountry(address.getCountryISO2())) {
			setGraphicsContent();
			return;
		}
		ChartDao chartDao = new ChartDao(getApplicationContext());
		String geoid = chartDao.getChartGeonameid();
		Date updatedDate = chartDao.getChartUpdatedDate();
		if (geoid != null && geoid.equals(getCurrentMeteoAddressNotNull().getGeonameid()) && updatedDate != null && System.currentTimeMillis() - updatedDate.getTime() <= DateUtils.HOUR_IN_MILLIS) {
			setGraphicsContent();
		} else {
			GetChartsDataTask chartsTask = new GetChartsDataTask(getApplicationContext(), getCurrentMeteoAddressNotNull(), new TaskListener() {
				@Override
				public void onSucceed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setGraphicsContent();
				}

				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					// The mode was never changed, so the bottom bar is re-marked for the view
					// still on screen.
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
				}

				@Override
				public void onFailed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					// After the alert the current mode, still the one shown before the tap, is
					// drawn again.
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							setContent(currentViewMode);
						}
					});
				}
			});
			executeTask(chartsTask);
		}
	}

	/**
	 * The task result is an Object array with the slope list at index 0 and the water list at
	 * index 1; a failure still opens the view, with both lists null.
	 */
	private void getSlopesAndWatersAndSetContent() {
		String language = MeteoUtil.getLanguage(getApplicationContext());
		GetSlopesAndWatersTask task = new GetSlopesAndWatersTask(this, getCurrentMeteoAddressNotNull(), language, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				Object[] data = (Object[]) result;
				List<Slope> slopes = (List<Slope>) data[0];
				List<Water> waters = (List<Water>) data[1];
				setSlopesAndWatersContent(slopes, waters);
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				setShowProgressDialog(false);
				setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			}

			@Override
			public void onFailed(Object result) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				setSlopesAndWatersContent(null, null);
			}
		});
		executeTask(task);
	}

	/**
	 * Built in code rather than from a layout: a full-size gradient frame holding a scroll view
	 * with a vertical padded container.
	 */
	private void setSlopesAndWatersContent(List<Slope> slopes, List<Water> waters) {
		currentViewMode = VIEW_SLOPES_WATERS;
		setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
		currentImagePath = null;

		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundResource(R.drawable.details_gradient_afternoon);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout containerLayout = new LinearLayout(this);
		containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
		containerLayout.setPadding(padding, padding, padding, padding);

		SlopesView slopesView = new SlopesView(this, slopes);
		WatersView watersView = new WatersView(this, waters);

		// show null stuff and avoid showing empty stuff
		if (currentForecast.isWinter()) {
			// In winter the slopes section always appears, and waters follow only when there are
			// no slopes but at least one water; in summer the roles swap. For example winter, no
			// slopes and three waters shows the empty slopes view and then the waters.
			containerLayout.addView(slopesView);
			if (slopes == null || slopes.size() == 0) {
				if (waters != null && waters.size() > 0) {
					containerLayout.addView(watersView);
				}
			}
		} else {
			containerLayout.addView(watersView);
			if (waters == null || waters.size() == 0) {
				if (slopes != null && slopes.size() > 0) {
					containerLayout.addView(slopesView);
				}
			}
		}

		scrollView.addView(containerLayout);
		rootLayout.addView(scrollView);
		setMainLayoutContent(rootLayout);
		dayIndex = 0;
		pagerPosition = 0;
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();
		Analytics.getInstance(getApplicationContext()).onPageView("webapp-" + WebappUtil.getWebappName(currentForecast.isWinter()));
	}

	/**
	 * Needs the current layout to contain surface_view and controller, as both video layouts do.
	 * The surface callbacks attach or detach the player as the surface comes and goes, the player
	 * held by the application is reused when present, and a touch shows the controller for 5
	 * seconds while letting the event continue.
	 */
	private void setupVideo() {
		nextViewMode = -1;

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		this.surfaceView = surfaceView;
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (getPlayer() != null) {
					getPlayer().setDisplay(holder);
					setVideoDimensionsFromParent(MainActivity.this.surfaceView);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (getPlayer() != null) {
					setVideoDimensionsFromParent(MainActivity.this.surfaceView);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// hide controller
				if (mediaController != null) {
					if (mediaController.isShowing() || mediaController.isShown()) {
						mediaController.hide();
						mediaController.setAnchorView(null);
					}
				}
				// While the activity stays alive the player is detached from the destroyed surface
				// and kept, so a new surface can reattach it.
				if (!isFinishing()) {
					if (getPlayer() != null) {
						getPlayer().setDisplay(null);
					}
				}
			}
		});
		mediaController = ((MediaController) findViewById(R.id.controller));
		if (getPlayer() == null) {
			setPlayer(new MediaPlayer());
		}
		if (mediaPlayerControl == null) {
			mediaPlayerControl = new VideoPlayerControl();
		}
		mediaPlayerControl.setPlayer(getPlayer());
		mediaController.setMediaPlayer(mediaPlayerControl);
		mediaController.setOnActionListener(new OnActionListener() {
			@Override
			public void onAction() {
				notifyAction();
			}
		});
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					notifyAction();
					mediaController.show(5000);
				}
				return false;
			}
		});
	}

	/**
	 * Fits the video inside its parent while keeping its aspect ratio, and returns early while
	 * either size is still unknown or the player is missing.
	 */
	private void setVideoDimensionsFromParent(final SurfaceView surfaceView) {
		View parent = (View) surfaceView.getParent();
		if (parent == null) {
			return;
		}
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		if (parentWidth <= 0 || parentHeight <= 0) {
			return;
		}
		float parentRatio = (float) parentWidth / (float) parentHeight;

		MediaPlayer player = getPlayer();
		if (player == null) {
			Log.e("IDMOBILE", "MainActivity.setVideoDimenesionsFromParent: player is null");
			return;
		}
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		if (videoWidth <= 0 || videoHeight <= 0) {
			return;
		}
		// Example: parent 1080x1920 (ratio 0.5625) and video 640x360 (1.78): the parent is
		// narrower, so width stays 1080 and height becomes 1080 / 1.78 = 607.
		float videoRatio = (float) videoWidth / (float) videoHeight;

		// fit the video inside the parent, keeping its ratio
		int width = parentRatio < videoRatio ? parentWidth : (int) ((float) parentHeight * videoRatio);
		int height = parentRatio > videoRatio ? parentHeight : (int) ((float) parentWidth / videoRatio);

		ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
		// Unchanged sizes return here, so the controller is anchored and shown only when the
		// surface size actually changes.
		if (layoutParams.width == width && layoutParams.height == height) {
			return;
		}

		layoutParams.width = width;
		layoutParams.height = height;
		surfaceView.setLayoutParams(layoutParams);

		surfaceView.setClickable(true);
		mediaController.setAnchorView(surfaceView);

		// The 50 ms delay lets the new layout parameters apply before the controller is shown for
		// 2 seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mediaController.show(2000);
			}
		}, 50);
	}

	/**
	 * Clears media paths, corrects the radar type, then lets RadarPage load the radar and report
	 * back the type and movie path it used, which phone landscape later uses to show the movie
	 * fullscreen.
	 */
	private void setRadarContent() {
		currentMoviePath = null;
		currentImagePath = null;
		currentViewMode = VIEW_RADAR;
		// fall back to the first available radar
		if (currentRadarType < 3 && !currentForecast.isRadarDisponible(currentRadarType)) {
			// Values of 3 and above are not checked against the forecast; lower values, including
			// -1, are replaced by the first available radar when the forecast reports them
			// unavailable.
			this.currentRadarType = currentForecast.getFirstFrameRadarDisponible();
		}
		setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
		radarPage = new RadarPage(this, getCurrentMeteoAddressNotNull(), new RadarPage.OnRadarLoadedListener() {
			@Override
			public void onRadarLoaded(int radarType, String moviePath) {
				MainActivity.this.currentRadarType = radarType;
				MainActivity.this.currentMoviePath = moviePath;
			}
		});
		setMainLayoutContent(radarPage);
		radarPage.getRadarAndSetContent(currentRadarType);
		dayIndex = 0;
		pagerPosition = 0;
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();
		Analytics.getInstance(getApplicationContext()).onPageView("radar");
	}

	/**
	 * Reuses the application's player after a reset, or creates one. Preparation is asynchronous:
	 * onPrepared sizes the surface and starts playback, looking the surface up again if it is
	 * missing and skipping start if it is still absent.
	 */
	private void playMovie(String moviePath) {
		MediaPlayer player = getPlayer();
		if (player == null) {
			setPlayer(new MediaPlayer());
		} else {
			player.reset();
		}
		getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (surfaceView == null) {
					Log.e("IDMOBILE", "MainActivity.onPrepared: surfaceView is null, maybe UI is not set");
					surfaceView = (SurfaceView) findViewById(R.id.surface_view);
				}
				if (surfaceView != null) {
					setVideoDimensionsFromParent(surfaceView);
					mediaController.setEnabled(true);
					mediaPlayer.start();
				}
			}
		});
		getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("IDMOBILE", "MainActivity.onError: what=" + what + " extra=" + extra);
				// Builds a readable pair of codes for the log; for example what
				// MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO gives
				// MEDIA_ERROR_UNKNOWN,MEDIA_ERROR_IO, and unknown codes appear with their numbers.
				String error = "";
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					error += "MEDIA_ERROR_UNKNOWN";
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					error += "MEDIA_ERROR_SERVER_DIED";
					break;
				default:
					error += "MEDIA_ERROR_NOT DOCUMENTED(" + what + ")";
					break;
				}
				error += ",";
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					error += "MEDIA_ERROR_IO";
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					error += "MEDIA_ERROR_MALFORMED";
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					error += "MEDIA_ERROR_UNSUPPORTED";
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					error += "MEDIA_ERROR_TIMED_OUT";
					break;
				case MediaPlayer.MEDIA_ERROR_SYSTEM:
					error += "MEDIA_ERROR_SYSTEM";
					break;
				default:
					error += "MEDIA_ERROR_NOT DOCUMENTED(" + extra + ")";
					break;
				}
				Log.e("IDMOBILE", "MainActivity.onError: error=" + error);
				return false;
			}
		});
		// When setDataSource fails, the player is left without a source and is not prepared.
		try {
			// Each exception type is logged and sent to analytics under its own event name.
			getPlayer().setDataSource(moviePath);
			getPlayer().prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IllegalArgumentException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IllegalArgumentException setting datasource", currentMoviePath);
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.SecurityException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("SecurityException setting datasource", currentMoviePath);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IllegalStateException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IllegalStateException setting datasource", currentMoviePath);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IOException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IOException setting datasource", currentMoviePath);
		}
	}

	/**
	 * Replaces the whole content view, bottom bar included, with the decoded image.
	 */
	private void setImageFullscreenContentView() {
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		setContentView(R.layout.image_fullscreen);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(BitmapFactory.decodeFile(currentImagePath));
		setShowProgressDialog(false);
	}

	private void setMovieFullscreenContentView() {
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		setContentView(R.layout.video_fullscreen);
		setupVideo();
		setShowProgressDialog(false);
	}

	/**
	 * Phone landscape shows the image fullscreen; otherwise it goes into the main area with the
	 * bottom bar, a title without day dots and the banner.
	 */
	private void setImageContent(String imagePath) {
		currentViewMode = VIEW_VIDEOS;
		currentImagePath = imagePath;
		setShowProgressDialog(false);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet) {
			setImageFullscreenContentView();
		} else {
			setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			setMainLayoutContent(R.layout.image);
			dayIndex = 0;
			pagerPosition = 0;
			setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
			ImageView imageView = (ImageView) findViewById(R.id.image);
			imageView.setImageBitmap(BitmapFactory.decodeFile(currentImagePath));
			setBanner();
		}
		Analytics.getInstance(getApplicationContext()).onPageView("image");
	}

	/**
	 * Downloads the webcam image into the file WebcamDao assigns to that URL, passing one hour to
	 * GetFileTask, and shows the absolute path of the file it returns.
	 */
	private void getImageAndSetContent(String imageUrl) {
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		File file = webcamDao.getFileForWebcamImage(imageUrl);
		GetFileTask getImageTask = new GetFileTask(getApplicationContext(), imageUrl, file, DateUtils.HOUR_IN_MILLIS, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				File imageFile = (File) result;
				setImageContent(imageFile.getAbsolutePath());
			}

			@Override
			public void onFailed(Object result) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				showAlert(R.string.error, R.string.failed_page, null);
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				setShowProgressDialog(false);
			}
		});
		executeTask(getImageTask);
	}

	/**
	 * Sets up the video surface in either layout, then starts playback only if the player is
	 * missing or not already playing, so redrawing after a rotation does not restart a running
	 * movie; an IllegalStateException from isPlaying counts as not playing.
	 */
	private void setMovieContent(String moviePath) {
		currentViewMode = VIEW_VIDEOS;
		currentMoviePath = moviePath;
		setShowProgressDialog(false);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet) {
			setMovieFullscreenContentView();
		} else {
			setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			setMainLayoutContent(R.layout.video);
			dayIndex = 0;
			pagerPosition = 0;
			setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		}
		setupVideo();
		MediaPlayer currentPlayer = getPlayer();
		if (currentPlayer == null) {
			playMovie(moviePath);
		} else {
			boolean isPlaying = false;
			try {
				isPlaying = currentPlayer.isPlaying();
			} catch (IllegalStateException e) {
				Analytics.getInstance(this).onError("mainactivity-setmoviecontent-player-illegalstateexception");
			}
			if (!isPlaying) {
				playMovie(moviePath);
			}
		}
		setBanner();
		Analytics.getInstance(getApplicationContext()).onPageView("video");
	}

	/**
	 * The tab index becomes the video type and the videos mode is loaded again for that type.
	 */
	private void setVideoViewTabListener(VideosView videosView) {
		videosView.setOnTabButtonClickListener(new VideosView.OnTabButtonClickListener() {
			@Override
			public boolean onTabButtonClick(int buttonIndex) {
				notifyAction();
				currentVideoType = buttonIndex;
				getVideosAndSetContent();
				return true;
			}
		});
	}

	/**
	 * Lists cached webcams; a selected entry of the flash type plays its movie, and any other
	 * entry downloads and shows its image.
	 */
	private void setWebcamsContent() {
		currentViewMode = VIEW_VIDEOS;
		currentVideoType = VIDEOTYPE_WEBCAM;
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		VideosView videosView = new VideosView(getApplicationContext());
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		videosView.setWebcams(webcamDao.getWebcams());
		videosView.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
			@Override
			public void onSelectVideo(Video video) {
				notifyAction();
				int videoType = video.getVideoType();
				if (videoType == VIDEOTYPE_FLASH) {
					String movie = video.getMovie();
					if (movie == null || movie.equals("")) {
						Log.e("IDMOBILE", "MainActivity.setWebcamsContent.onSelectVideo: no movie, movie=[" + movie + "]");
					} else {
						setMovieContent(movie);
					}
				} else {
					String imageUrl = video.getImage();
					getImageAndSetContent(imageUrl);
				}
			}
		});
		setVideoViewTabListener(videosView);
		setMainLayoutContent(videosView);
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();
		Analytics.getInstance(getApplicationContext()).onPageView("videos");
	}

	/**
	 * Lists cached flash videos; movie quality 2 is forced on Wi-Fi and 0 otherwise before
	 * playback.
	 */
	private void setVideosContent() {
		currentViewMode = VIEW_VIDEOS;
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		VideosView videosView = new VideosView(getApplicationContext());
		FlashDao flashDao = new FlashDao(getApplicationContext());
		videosView.setFlashes(flashDao.getFlashes("flash"));
		videosView.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
			@Override
			public void onSelectVideo(Video video) {
				notifyAction();
				String movie = video.getMovie();
				if (movie == null || movie.equals("")) {
					Log.e("IDMOBILE", "MainActivity.setVideosContent.onSelectVideo: no movie, movie=[" + movie + "]");
				} else {
					// higher quality on wifi
					int quality = NetworkUtil.isWifiConnected(getApplicationContext()) ? 2 : 0;
					movie = FlashVideo.forceQualityForMovie(movie, quality);
					setMovieContent(movie);
				}
			}
		});
		setVideoViewTabListener(videosView);
		setMainLayoutContent(videosView);
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();
		Analytics.getInstance(getApplicationContext()).onPageView("videos");
	}

	/**
	 * Records the mode being left so failed or cancelled loads can return to it.
	 */
	private void getVideosAndSetContent() {
		previousViewMode = currentViewMode;
		currentViewMode = VIEW_VIDEOS;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		// flashes or webcams?
		if (currentVideoType == VIDEOTYPE_FLASH) {
			getFlashesAndSetContent();
		} else {
			getWebcamsAndSetContent();
		}
	}

	/**
	 * Cached webcams for the current city that are less than an hour old are reused, resuming a
	 * movie or image already open; otherwise they are fetched, and failure or cancel restores the
	 * previous mode.
	 */
	private void getWebcamsAndSetContent() {
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		AddressDao addressDao = new AddressDao(getApplicationContext());
		String currentGeonameId = addressDao.getCurrentCity().getGeonameid();
		String geonameid = webcamDao.getWebcamsGeonameid();
		Date updatedDate = webcamDao.getWebcamsUpdatedDate();
		if (currentGeonameId.equals(geonameid) && System.currentTimeMillis() - updatedDate.getTime() < DateUtils.HOUR_IN_MILLIS) {
			if (currentMoviePath != null) {
				setMovieContent(currentMoviePath);
			} else if (currentImagePath != null) {
				setImageContent(currentImagePath);
			} else {
				setWebcamsContent();
			}
		} else {
			GetWebcamsTask task = new GetWebcamsTask(getApplicationContext(), getCurrentMeteoAddressNotNull(), new TaskListener() {
				@Override
				public void onSucceed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setWebcamsContent();
				}

				@Override
				public void onFailed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							currentViewMode = previousViewMode;
							if (currentViewMode == -1) {
								currentViewMode = VIEW_WEATHER;
							}
							setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
						}
					});
				}

				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					currentViewMode = previousViewMode;
					if (currentViewMode == -1) {
						currentViewMode = VIEW_WEATHER;
					}
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
				}
			});
			executeTask(task);
		}
	}

	private void getFlashesAndSetContent() {
		FlashDao flashDao = new FlashDao(getApplicationContext());
		String language = flashDao.getFlashesLanguage();
		String country = flashDao.getFlashesCountry();
		Date updatedDate = flashDao.getFlashesUpdatedDate();
		String newLanguage = MeteoUtil.getLanguageForFlash(getCurrentMeteoAddressNotNull().getCountryISO2(), MeteoUtil.getLanguage(getApplicationContext()));
		// Refetches when the cached country or flash language differs from the current one, the
		// date is missing, or the data is over an hour old; data exactly one hour old is still
		// reused here, whereas the webcam check refetches it.
		if (country == null || !country.equals(getCurrentMeteoAddressNotNull().getCountryISO2()) || language == null || !language.equals(newLanguage) || updatedDate == null
				|| System.currentTimeMillis() - updatedDate.getTime() > DateUtils.HOUR_IN_MILLIS) {
			GetFlashListTask task = new GetFlashListTask(getApplicationContext(), getCurrentMeteoAddressNotNull(), newLanguage, "flash", new TaskListener() {
				@Override
				public void onSucceed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setVideosContent();
				}

				@Override
				public void onFailed(Object result) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							currentViewMode = previousViewMode;
							if (currentViewMode == -1) {
								currentViewMode = VIEW_WEATHER;
							}
							setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
						}
					});
				}

				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					currentViewMode = previousViewMode;
					if (currentViewMode == -1) {
						currentViewMode = VIEW_WEATHER;
					}
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
				}
			});
			executeTask(task);
		} else if (currentMoviePath == null) {
			// Fresh cache with no movie open shows the list; otherwise the open movie resumes.
			setVideosContent();
		} else {
			setMovieContent(currentMoviePath);
		}
	}

	/**
	 * Only one task runs at a time: the previous one is cancelled, the new one is stored on the
	 * application so a recreated activity can see it, and the progress dialog is shown after it
	 * starts.
	 */
	public void executeTask(AsyncTask task) {
		AsyncTask currentTask = getCurrentTask();
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		setCurrentTask(task);
		task.execute();
		setShowProgressDialog(true);
	}

	/**
	 * The main layout is passed as parent only so the inflated view gets matching layout
	 * parameters; it is not attached here.
	 */
	private void setMainLayoutContent(int viewResId) {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		setMainLayoutContent(getLayoutInflater().inflate(viewResId, mainLayout, false));
	}

	/**
	 * Replaces only the child at index 0 of the main layout, leaving later children in place; a
	 * view still attached elsewhere is detached first, and weight 1 makes it fill the remaining
	 * space.
	 */
	private void setMainLayoutContent(View view) {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		view.setVisibility(View.VISIBLE);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		if (mainLayout.getChildCount() > 0) {
			mainLayout.removeViewAt(0);
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mainLayout.addView(view, 0);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Hides the graphics, slopes/waters and video buttons for countries without them, then shows
	 * the active button with its on drawable and a disabled parent so it cannot be tapped again,
	 * and the others off and enabled. Nothing is marked when the weather, details or radar button
	 * is missing from the current layout.
	 */
	private void setBottomBarActiveButton(int index, MeteoAddress currentAddress) {
		String currentCountry = currentAddress.getCountryISO2();
		boolean hasGraphics = MeteoUtil.hasGraphics(currentCountry);
		boolean hasVideos = MeteoUtil.hasVideosForCountry(currentCountry);
		boolean hasWebapp = MeteoUtil.hasWatersOrSlopes(currentCountry);
		boolean isWinter = false;
		if (currentForecast == null) {
			Analytics.getInstance(getApplicationContext()).onEvent("error-mainactivity-setbottombaractivebutton-null");
		} else {
			isWinter = currentForecast.isWinter();
		}

		View graphicsButtonLayout = findViewById(R.id.graphics_button_layout);
		if (graphicsButtonLayout != null) {
			graphicsButtonLayout.setVisibility(hasGraphics ? View.VISIBLE : View.GONE);
		}

		View webappButtonLayout = findViewById(R.id.webapp_button_layout);
		if (webappButtonLayout != null) {
			webappButtonLayout.setVisibility(hasWebapp ? View.VISIBLE : View.GONE);
		}

		View videoButtonLayout = findViewById(R.id.video_button_layout);
		if (videoButtonLayout != null) {
			videoButtonLayout.setVisibility(hasVideos ? View.VISIBLE : View.GONE);
		}

		View weatherButton = findViewById(R.id.weather_button);
		View detailsButton = findViewById(R.id.details_button);
		View radarButton = findViewById(R.id.radar_button);
		View graphicsButton = findViewById(R.id.graphics_button);
		View videoButton = findViewById(R.id.video_button);
		View webappButton = findViewById(R.id.webapp_button);

		if (weatherButton != null && detailsButton != null && radarButton != null) {
			// the active button is shown "on" and its parent disabled
			switch (index) {
			case VIEW_WEATHER:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_on);
				((View) weatherButton.getParent()).setEnabled(false);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View) detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View) radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View) graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View) videoButton.getParent()).setEnabled(true);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
					((View) webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_DETAILS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View) weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_on);
				((View) detailsButton.getParent()).setEnabled(false);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View) radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View) graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View) videoButton.getParent()).setEnabled(true);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
					((View) webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_RADAR:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View) weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View) detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_on);
				((View) radarButton.getParent()).setEnabled(false);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View) graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View) videoButton.getParent()).setEnabled(true);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
					((View) webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_GRAPHICS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View) weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View) detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View) radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_on);
					((View) graphicsButton.getParent()).setEnabled(false);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View) videoButton.getParent()).setEnabled(true);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
					((View) webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_VIDEOS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View) weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View) detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View) radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View) graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_on);
					((View) videoButton.getParent()).setEnabled(false);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(isWinter));
					((View) webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_SLOPES_WATERS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View) weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View) detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View) radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View) graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View) videoButton.getParent()).setEnabled(true);
				}
				if (hasWebapp && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOn(isWinter));
					((View) webappButton.getParent()).setEnabled(false);
				}
				break;
			default:
				// Reached for any index outside 0 to 5, including -1.
				throw new IllegalArgumentException("index " + index + " is too big");
			}
		}
	}

	private void setContent(int viewMode) {
		// A pending nextViewMode wins over the argument once and is then cleared; unknown modes
		// draw the weather view.
		if (nextViewMode != -1) {
			viewMode = nextViewMode;
			nextViewMode = -1;
		}
		switch (viewMode) {
		case VIEW_WEATHER:
			setWeatherContent();
			break;
		case VIEW_DETAILS:
			setDetailsContent();
			break;
		case VIEW_RADAR:
			setRadarContent();
			break;
		case VIEW_GRAPHICS:
			getGraphicsAndSetContent();
			break;
		case VIEW_VIDEOS:
			getVideosAndSetContent();
			break;
		case VIEW_SLOPES_WATERS:
			getSlopesAndWatersAndSetContent();
			break;
		default:
			setWeatherContent();
			break;
		}
	}

	/**
	 * Called when the user clicks the Weather button
	 * 
	 * @param view
	 */
	public void onClickOnWeather(View view) {
		// Every bottom bar handler first reports a user action to the popup manager.
		notifyAction();
		setWeatherContent();
	}

	/**
	 * Called when the user clicks the Details button
	 * 
	 * @param view
	 */
	public void onClickOnDetails(View view) {
		notifyAction();
		setDetailsContent();
	}

	/**
	 * Called when the user clicks the Radar button
	 * 
	 * @param view
	 */
	public void onClickOnRadar(View view) {
		notifyAction();
		// Leaving the video mode releases its player and forgets the image, so the radar starts
		// with no media left over.
		if (currentViewMode == VIEW_VIDEOS && getPlayer() != null) {
			releasePlayer();
			currentImagePath = null;
		}
		setRadarContent();
	}

	/**
	 * Called when the user clicks the Video button
	 * 
	 * @param view
	 */
	public void onClickOnVideo(View view) {
		notifyAction();
		// Leaving the radar releases its movie player and forgets the radar type, so returning to
		// radar picks the first available one again.
		if (currentViewMode == VIEW_RADAR && getPlayer() != null) {
			releasePlayer();
			currentRadarType = -1;
		}
		getVideosAndSetContent();
	}

	/**
	 * Called when the user clicks the Graphics button
	 * 
	 * @param view
	 */
	public void onClickOnGraphics(View view) {
		notifyAction();
		getGraphicsAndSetContent();
	}

	/**
	 * Called when the user clicks the Slopes / Waters button
	 * 
	 * @param view
	 */
	public void onClickOnWebapp(View view) {
		notifyAction();
		getSlopesAndWatersAndSetContent();
	}

	/**
	 * Called when the user clicks the Search button
	 */
	@Override
	public void onClickOnSearchButton(View view) {
		// The search adapter is the left menu on tablets and the right menu on phones. A non-empty
		// text that differs from the last one replaces the stored search along with the current
		// language and country; an empty field repeats the previous search, e.g. Paris again.
		hideKeyboard();
		notifyAction();
		SearchInterface searchMenuAdapter;
		if (isTablet) {
			searchMenuAdapter = (SearchInterface) getLeftMenuAdapter();
		} else {
			searchMenuAdapter = (SearchInterface) getRightMenuAdapter();
		}
		String currentText = searchMenuAdapter.getSearchText();
		if (currentText == null) {
			Analytics.getInstance(this).onError("mainactivity-onclickonsearchbutton-nullsearchtext");
			return;
		}
		if (currentSearch == null) {
			currentSearch = new SearchInterface.Search();
		}
		if (currentText != null && !currentText.equals(currentSearch.text) && currentText.length() > 0) {
			currentSearch.text = currentText;
			currentSearch.language = MeteoUtil.getLanguage(getApplicationContext());
			currentSearch.country = Config.COUNTRY_ISO2;
		}
		new AddressDao(getApplicationContext()).setLastSearch(currentSearch.text);
		if (!"".equals(currentSearch.text)) {
			searchMenuAdapter.removeSearchResult();
			// The proxy search runs on a separate thread and delivers its results to the menu
			// adapter.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					setShowProgressDialog(true);
					AddressProvider.searchAddressOnProxy(getApplicationContext(), currentSearch, searchMenuAdapter);
				}
			});
			thread.start();
		}
	}

	/**
	 * getSearch returns the search reused across button presses; resetSearch drops it so the next
	 * press creates a new one.
	 */
	@Override
	public SearchInterface.Search getSearch() {
		return currentSearch;
	}

	@Override
	public void resetSearch() {
		currentSearch = null;
	}

	/**
	 * Shows the splash view without the activity theme title background
	 */
	private void setupSplashScreenUi() {
		// Phones are locked to portrait during the splash, and setupUI later unlocks this; the
		// notification bar is hidden and window animations are turned off.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Remove notification bar
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().setWindowAnimations(0);
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		setWrapContentView(false);
		setContentView(R.layout.splashscreen);
		setShowProgressDialog(true);
	}

	/**
	 * Opens the URL in a new task and finishes this activity.
	 */
	public void exitAndOpenUrl(String url) {
		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
		openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openUrlIntent.setData(Uri.parse(url));
		startActivity(openUrlIntent);
		finish();
	}

	/**
	 * Builds the title bar: a single-line marquee title above a 10-dot day selector, and a tap
	 * closes an open menu or else opens favourites on tablets or the right menu on phones.
	 */
	private View getTitleView() {
		LinearLayout titleLayout = new LinearLayout(getApplicationContext());
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		titleLayout.setBackgroundColor(getResources().getColor(R.color.title_background));

		// title
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setId(R.id.title_textview);
		titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(getResources().getColor(R.color.title_text));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_text));
		titleTextView.setSingleLine();
		titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleTextView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
		titleTextView.setSelected(true);

		// dots selection
		selectionView = new SelectionView(getApplicationContext());
		selectionView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.selection_view_max_width));
		selectionView.setDotCount(10);
		selectionView.setActiveDot(dayIndex);
		int seekBarHeight = getResources().getDimensionPixelSize(R.dimen.selection_view_height);
		// Margins derive from the selector height; for example a height of 30 px gives 60 px and 5
		// px.
		int seekBarMarginPadding = (int) ((Float.valueOf(seekBarHeight) / 6));
		selectionView.setMargins(seekBarHeight * 2, seekBarMarginPadding);
		LinearLayout.LayoutParams selectionViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, seekBarHeight, 1);
		selectionView.setLayoutParams(selectionViewLayoutParams);

		titleLayout.addView(titleTextView);
		titleLayout.addView(selectionView);

		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isOpened()) {
					close();
				} else {
					if (isTablet) {					
						showFavoritesDialog();
					} else {						
						toggleRight();
					}
				}
			}
		});

		return titleLayout;
	}

	private void showFavoritesDialog() {
		AddressDao addressDao = new AddressDao(getApplicationContext());
		FavoritesDialog favoritesDialog = new FavoritesDialog(this, addressDao.getAddresses());
		favoritesDialog.show();
	}

	/**
	 * Index 0 shows the first help image and 1 the second; pressing OK on the first opens the
	 * second, and any other index throws. The dialog is built on the UI thread, and a
	 * BadTokenException from showing it is reported to analytics instead of crashing.
	 */
	@Override
	public void showHelpDialog(final int index) {
		final int resId;
		switch (index) {
		case 0:
			resId = R.drawable.help;
			break;
		case 1:
			resId = R.drawable.help2;
			break;
		default:
			throw new IllegalStateException("Illegal help page index " + index);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
				imageView.setBackgroundResource(resId);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setView(view);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (index == 0) {
							showHelpDialog(1);
						}
						alertDialog.cancel();
					}
				});
				try {
					alertDialog.show();
				} catch (WindowManager.BadTokenException e) {
					Analytics.getInstance(alertDialog.getContext()).onEvent("BadTokenException: " + e.getMessage());
				}
			}
		});
	}

	private void setTitle(String city, int day) {
		setTitle(city, day, false, -1);
	}

	/**
	 * calDate starts at today's calendar date, so adding days rolls across month ends, e.g. day 2
	 * from the 30th of a 30-day month gives the 2nd. A day of 0 or more shows its dot and day
	 * string with the city; an ad page keeps the last day's dot and shows the advertisement title;
	 * any other case shows today's date with the dots hidden.
	 */
	private void setTitle(String city, int day, boolean isAdvertising, int lastDayIndex) {
		Calendar calToday = Calendar.getInstance();
		Calendar calDate = Calendar.getInstance();
		calDate.set(calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH), calToday.get(Calendar.DAY_OF_MONTH));
		String title;
		if (day >= 0) {
			calDate.add(Calendar.DATE, day);
			selectionView.setActiveDot(day);
			selectionView.setVisibility(View.VISIBLE);
			title = MeteoTextUtil.getDayString(getApplicationContext(), calDate) + " " + calDate.get(Calendar.DAY_OF_MONTH) + ", " + city;
		} else if (isAdvertising) {
			calDate.add(Calendar.DATE, lastDayIndex);
			selectionView.setActiveDot(lastDayIndex);
			selectionView.setVisibility(View.VISIBLE);
			title = getString(R.string.advertisement);
		} else {
			title = "" + MeteoTextUtil.getDayString(getApplicationContext(), calToday) + " " + calToday.get(Calendar.DAY_OF_MONTH) + ", " + city;
			selectionView.setVisibility(View.GONE);
		}
		setTitle(title);
	}

	/**
	 * In the video mode, back first closes an open movie or image and stays on the list; on phone
	 * landscape it requests portrait instead of rebuilding at once. Only when nothing is open does
	 * back reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && currentViewMode == VIEW_VIDEOS) {
			if (getPlayer() != null && currentMoviePath != null) {
				notifyAction();
				getPlayer().stop();
				getPlayer().release();
				setPlayer(null);
				currentMoviePath = null;
				doSetBanner = true;
				if (isTablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setupUI(false);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else if (currentImagePath != null) {
				notifyAction();
				currentImagePath = null;
				doSetBanner = true;
				if (isTablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setupUI(false);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns to day 0 of the weather view and forgets radar type, image and movie, with no
	 * previous mode.
	 */
	private void resetDayView() {
		dayIndex = 0;
		pagerPosition = 0;
		currentViewMode = VIEW_WEATHER;
		previousViewMode = -1;
		currentRadarType = -1;
		currentImagePath = null;
		currentMoviePath = null;
	}

	/**
	 * Returns to the recorded previous mode, or weather when none, on day 0, and rebuilds the
	 * layout.
	 */
	private void showPreviousScreen() {
		currentViewMode = previousViewMode;
		if (currentViewMode == -1) {
			currentViewMode = VIEW_WEATHER;
		}
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setupUI(false);
	}

	/**
	 * Option changes are only flagged here; the redraw happens when the side menu closes.
	 */
	@Override
	public void onSpeedChanged() {
		hasOptionChanged = true;
	}

	@Override
	public void onTemperatureChanged() {
		hasOptionChanged = true;
	}

	@Override
	public void onElevationChanged(int elevation) {
		hasOptionChanged = true;
	}

	/*
	 * Popups
	 */

	private void setupPopupManager() {
		// The interstitial is set up only when the ad cascade for the interstitial place has a
		// first network that is not NONE.
		if (!userPaid()) {
			PopupManager popupManager = new PopupManager(getApplicationContext(), 0, MeteoUtil.getLanguage(getApplicationContext()), false);
			((MeteoCommonApplication) getApplication()).setPopupManager(popupManager);
			// cascade used for the interstitial
			List cascade = new AdDao(getApplicationContext()).getAdCascade(Config.ADPLACE_INTERSTITIAL);
			if (cascade != null && cascade.size() > 0 && cascade.get(0) != null && cascade.get(0) != AdNetwork.NONE) {
				setupInterstitial();
			}
		}
	}

	private void setupInterstitial() {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE",
					"MainActivity.setupInterstitial: interstitial=" + ((MeteoCommonApplication) getApplication()).getInterstitialAd());
		}
		
		// Registers two callbacks with the popup manager, which decides when they run: one loads
		// an interstitial targeted with the location AdDao derives for the current city and
		// notifies the manager once loaded, the other shows it if one was stored on the
		// application.
		if (((MeteoCommonApplication) getApplication()).getInterstitialAd() == null) {
			
			getPopupManager().setLoadInterstitial(new Runnable() {
				@Override
				public void run() {

					AdDao adConfigurationDao = new AdDao(getApplicationContext());
					AddressDao addressDao = new AddressDao(getApplicationContext());

					MeteoAddress address = addressDao.getCurrentCity();

					Location location = adConfigurationDao.getLocationForAd(address);

					InterstitialAd interstitial = AdUtil.getInterstitialAndLoad(MainActivity.this, location, new AdListener() {

						@Override
						public void onAdLoaded(Ad ad) {
							if (AdFactory.LOG) {
								Log.i("IDMOBILE", "MainActivity.setupInterstitial.onAdLoaded: ad=" + ad);
							}
							if (getPopupManager() != null) {
								getPopupManager().onInterstitialLoaded();
							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode, String message) {
							if (AdFactory.LOG) {
								Log.e("IDMOBILE", "MainActivity.setupInterstitial.onAdFailedToLoad: code=" + errorCode + " message=" + message);
							}
						}

						@Override
						public void onAdEnded(Ad ad) {
						}

						@Override
						public void onAdSkipped(Ad ad) {
						}

					});
					((MeteoCommonApplication) getApplication()).setInterstitialAd(interstitial);
				}
			});
			getPopupManager().setShowInterstitial(new Runnable() {
				@Override
				public void run() {
					InterstitialAd interstitialAd = ((MeteoCommonApplication) getApplication()).getInterstitialAd();
					if (AdFactory.LOG) {
						Log.i("IDMOBILE", "MainActivity.setShowInterstitial.run: interstitial=" + interstitialAd);
					}
					if (interstitialAd != null) {
						interstitialAd.show();
					}
				}
			});
		}
	}

	public String getCurrentMovie() {
		return currentMoviePath;
	}

	/**
	 * The player is kept on the application so it outlives activity recreation; setPlayer replaces
	 * the shared instance.
	 */
	public MediaPlayer getPlayer() {
		return ((MeteoCommonApplication) getApplication()).getPlayer();
	}

	public void setPlayer(MediaPlayer player) {
		((MeteoCommonApplication) getApplication()).setPlayer(player);
	}

	private SimpleWebView getSimpleWebView() {
		return ((MeteoCommonApplication) getApplication()).getSimpleWebView();
	}

	private void setSimpleWebView(SimpleWebView simpleWebView) {
		((MeteoCommonApplication) getApplication()).setSimpleWebView(simpleWebView);
	}

	@Override
	public PopupManager getPopupManager() {
		return ((MeteoCommonApplication) getApplication()).getPopupManager();
	}

	/**
	 * Forwards a data load to the popup manager when one exists.
	 */
	@Override
	public void notifyLoad() {
		if (getPopupManager() != null) {
			getPopupManager().notifyLoad();
		}
	}

	private void doNotifyAction() {
		if (getPopupManager() != null) {
			getPopupManager().notifyAction();
		}
	}

	/**
	 * When Config.NOTIFY_ACTION_DAY_INDEX is set, general actions are not forwarded; only
	 * selecting that day in the pager reports an action.
	 */
	@Override
	public void notifyAction() {
		if (Config.NOTIFY_ACTION_DAY_INDEX == null) {
			doNotifyAction();
		}
	}

	/**
	 * Null destroys the current banner and asks for a rebuild; a new view replaces and destroys a
	 * different current one and stops further rebuilding.
	 */
	public void setBannerAdView(BannerAdView view) {
		if (view == null) {
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			doSetBanner = true;
		} else {
			if (view != adView && adView != null) {
				adView.destroy();
			}
			adView = view;
			doSetBanner = false;
		}
	}

	/**
	 * The current task is held by the application, so it survives recreation of this activity.
	 */
	public void setCurrentTask(AsyncTask task) {
		((MeteoCommonApplication) getApplication()).setCurrentTask(task);
	}

	public AsyncTask getCurrentTask() {
		return ((MeteoCommonApplication) getApplication()).getCurrentTask();
	}

	/**
	 * Unlike getCurrentMeteoAddressNotNull, this returns the DAO value as is, possibly null.
	 */
	@Override
	public MeteoAddress getCurrentCity() {
		return new AddressDao(getApplicationContext()).getCurrentCity();
	}

	/**
	 * Tracks the pager's selected page: dayIndex -1 marks an ad page, which hides the banner and
	 * keeps the previous day's dot in the title. Day pages show the banner and report an action,
	 * every day or only the configured day, and each selection logs the view name with the day,
	 * e.g. day3, or day-1 for an ad page.
	 */
	private class OnMeteoPageSelectedListener implements Page.OnPageReallySelectedListener {

		private String viewName;

		public OnMeteoPageSelectedListener(String viewName) {
			this.viewName = viewName;
		}

		@Override
		public void onPageReallySelected(int index, int newDayPagerIndex, int newDayIndex) {
			int lastDayIndex = dayIndex;
			pagerPosition = newDayPagerIndex;
			dayIndex = newDayIndex;
			boolean isAdvertising = false;
			if (dayIndex == -1) {
				isAdvertising = true;
			}
			if (isAdvertising) {
				hideBanner();
			} else {
				showBanner();
				if (Config.NOTIFY_ACTION_DAY_INDEX == null) {
					doNotifyAction();
				} else if (newDayIndex == Config.NOTIFY_ACTION_DAY_INDEX) {
					doNotifyAction();
				}
			}
			setTitle(getCurrentMeteoAddressNotNull().getCity(), dayIndex, isAdvertising, lastDayIndex);
			Analytics.getInstance(getApplicationContext()).onPageView(viewName + dayIndex);
		}
	}

	/**
	 * No extra ad view configurations are provided.
	 */
	@Override
	public List<AdViewConfiguration> getAdmobExtraConfigurations() {
		return null;
	}

	/**
	 * Simple class name plus hex hash code, as used in the device logging message in onCreate.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
	}

}
