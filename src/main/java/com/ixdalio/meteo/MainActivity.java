/*
 * Drives the main weather screen. On create it restores the saved navigation state and picks the
 * current city, possibly from the address stored for a home-screen widget whose launch URI opened
 * the app. It then either shows a cached forecast or shows a splash screen while the application's
 * shared Fetcher downloads one. Fetcher results come back through the LoadListener callbacks,
 * which store each data set in a current* field and call refreshUi; refreshUi redraws either the
 * swipeable per-day Pager with its ForecastPage or the ten-day list, depending on currentViewMode.
 * When the application's VideoManager holds a video and the device is in landscape, a fullscreen
 * movie, image or radar map replaces that screen. Ads, billing, analytics and video state are
 * shared through the WnpApplication singleton and released in destroyResources once the activity
 * is finishing.
 */
package com.ixdalio.meteo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.Playable;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.sharing.ShareImageActivity;
import com.ixdalio.meteo.util.AdUtil;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.Rotatable;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.ImageFullscreenLayout;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteo.view.MainVideoView;
import com.ixdalio.meteo.view.TenDaysView;
import com.ixdalio.meteo.view.TitleView;
import com.ixdalio.meteocommon.AdViewManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.NativeAdPage;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.RightMenuAdapter;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.FavoritesDialog;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fetcher.LoadListener lets the shared fetcher deliver each downloaded data set back to this
 * activity. Rotatable is the type handed to the VideoManager in onCreate through
 * setRotatable(this), next to the enableRotation hook further down.
 */
public abstract class MainActivity extends BaseActivity implements Fetcher.LoadListener, Rotatable {

	private static final boolean LOG = false;
	
	/**
	 * These are the two values currentViewMode can take: the swipeable per-day pager and the
	 * ten-day list. Any other value makes setupPhonePortraitUi throw IllegalStateException.
	 */
	private static final int VIEW_MODE_DAY = 0;
	private static final int VIEW_MODE_10DAYS = 1;

	/**
	 * The city whose data is shown. It is set from AddressDao in onCreate, from a widget's stored
	 * address, from a fetched forecast's address in displayForecasts, or from a chosen search
	 * result in onAddressChanged.
	 */
	private MeteoAddress currentCity = null;
	private SearchInterface.Search currentSearch = null;
	/**
	 * The last forecast displayed. Null means there is nothing to show, which sends refreshDayUi
	 * back to setupUiAndLoadOrFetch and makes a cancelled progress dialog finish the activity.
	 */
	private Forecasts currentForecast = null;
	
	/**
	 * These are the per-city side data sets, filled by loadData from the database or by Fetcher
	 * callbacks. Null means "not loaded yet", which is the test loadData uses before touching a
	 * DAO or fetching. resetDayView nulls them all when the city changes.
	 */
	private List<Video> currentAnimations = null;
	private List<Video> currentVideos = null;
	private List<Video> currentMaps = null;
	private List<Video> currentWebcams = null;
	private List<Water> currentWaters = null;
	private List<Slope> currentSlopes = null;
	private Bulletin currentBulletin = null;
	private List<Astronomy> currentAstronomies = null;
	private List<ScaleForecast> currentPollens, currentPollutants;

	/**
	 * Stores display preferences and app state: units, autolocation, privacy acceptance, opt-out
	 * and the last launched version.
	 */
	private OptionDao optionDao = null;
	/**
	 * The three flags are raised by the settings callbacks while a side menu is open.
	 * onSlideCompleted consumes them: a visibility change rebuilds the whole UI, while an option
	 * change refreshes the search list and page. refreshDayUi also reads them to decide which
	 * blocks each ForecastPage setter reapplies.
	 */
	private boolean hasOptionVisibilityChanged = false;
	private boolean hasOptionChanged = false;
	private boolean hasLanguageChanged = false;
	/**
	 * When true, the next setBanner creates and loads a fresh banner. It is raised whenever the
	 * portrait layout is rebuilt, the city changes, the locale changes or a fullscreen video is
	 * left, and setBanner clears it once the banner is built.
	 */
	private boolean doSetBanner;
	
	/**
	 * The forecast day shown by the pager. It is -1 when the selected page is an ad page, which
	 * the title and banner logic treat specially.
	 */
	private int dayIndex = 0;
	/**
	 * The day shown before the last page change. While an ad page is visible, the title dot stays
	 * on this day.
	 */
	private int previousDayIndex = 0;
	/**
	 * The pager position, which also counts ad pages, so it can differ from dayIndex.
	 * Pager.getPositionForId converts a day into a position.
	 */
	private int pageIndex = 0;
	/**
	 * -1 means "follow the clock". Otherwise it holds the first hour of the period the user
	 * picked, set in changeForecastPagesPeriod.
	 */
	private int selectedHour = -1;
	
	private Pager viewPager = null;
	private BannerAdView adView = null;
		
	private TitleView titleView = null;
	
	private ResultItem.OnResultSelectedListener onResultSelected = null;
	/**
	 * These three identify the fullscreen content. They are saved across recreation, and
	 * pause/resumeAnimations use them to tell which kind of playable is on screen when there is no
	 * pager.
	 */
	private String currentMoviePath = null;
	private String currentImagePath = null;
	private String currentMapId = null;
	private DoubleSlideHolder.OnSlideListener onSlideListener = null;
	/**
	 * The generated id of the fullscreen playable view, so it can be found again through
	 * findViewById. 0 means no such view was created.
	 */
	private int playableViewId = 0;

	/**
	 * True only on a fresh launch, meaning privacy was accepted and there was no saved state.
	 * setupDayContentView consumes it once to run the version, help and rating checks.
	 */
	private boolean sessionStarting = false;

	/**
	 * Survives recreation through the saved-state bundle. Back from the ten-day list, a tap on a
	 * day there, or leaving a fullscreen video puts it back to VIEW_MODE_DAY.
	 */
	private int currentViewMode = VIEW_MODE_DAY;

	/**
	 * These are ad placement identifiers. setupDayContentView passes the two swipe values to the
	 * AdViewManager that builds the pager's native ad pages.
	 */
	public static int ADPLACE_NATIVE_STREAM = 4;
	public static int ADPLACE_NATIVE_SWIPE1 = 5;
	public static int ADPLACE_NATIVE_SWIPE2 = 6;
	
	/**
	 * This only records that a block's visibility changed. The rebuild waits until the side menu
	 * finishes closing, in onSlideCompleted.
	 */
	public void onBlockVisibilityChanged(int block) {
		hasOptionVisibilityChanged = true;
	}
	
	@Override
	public List<MenuListItem> getGoogleMenuItems() {
		return Menu.getGoogleItems(this);
	}
	
	@Override
	public List<MenuListItem> getAmazonMenuItems() {
		return Menu.getAmazonItems(this);
	}

	@Override
	public List<MenuListItem> getSamsungMenuItems() {
		// Each AppItem links to another app: it takes an icon, a label, a package name and an int
		// that is passed through unchanged. Each UrlItem opens a target string instead of a
		// package.
		List<MenuListItem> items = new ArrayList<MenuListItem>();
		items.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope",
				2));
		items.add(new AppItem(this, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope,
				"com.ixdalio.ellehoroscope", 2));
		items.add(new AppItem(this, R.drawable.ic_app_dailyhoroscope, R.string.dailyhoroscope,
				"com.ixdalio.horoscopepremium", 2));
		items.add(new AppItem(this, R.drawable.ic_app_flashlite, R.string.flashlight,
				"com.ixdalio.flashlight", 2));
		items.add(new UrlItem(this, R.drawable.ic_app_ourapps, R.string.all_apps,
				"samsungapps://SellerDetail/SELLER_ID"));
		items.add(new UrlItem(this, R.drawable.ic_app_idmobile, R.string.idmobile,
				"http://vendor.example"));
		return items;
	}
	
	@Override
	public List<MenuListItem> getHuaweiMenuItems() {
		// This is a shorter store list built the same way, with AppItem entries for two apps plus
		// one UrlItem.
		List<MenuListItem> items = new ArrayList<MenuListItem>();
		items.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope",
				4));
		items.add(new AppItem(this, R.drawable.ic_app_meteo_world, R.string.world_meteo, "com.ixdalio.worldmeteo",
				4));
		items.add(new UrlItem(this, R.drawable.ic_app_idmobile, R.string.idmobile,
				"http://vendor.example"));
		return items;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.isIdmobileDevice(this);

		// The locale is applied before any layout is inflated, so resources resolve in the user's
		// chosen language rather than the system one.
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		
		optionDao = new OptionDao(this);
		
		// Nothing else starts until privacy is accepted. Without it the activity only shows the
		// splash screen and the privacy policy, and the city, forecast, video manager, billing and
		// popup manager are left untouched.
		if (optionDao.getAcceptPrivacy()) {
			// Analytics collection stays on unless the user opted out. The identifiers registered
			// next are read from string resources, plus the package name.
			Analytics.setAnalyticsCollectionEnabled(!optionDao.getOptOut());
			Analytics.setAppStore(0);
			Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
			Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, getString(R.string.flurry_api_key));
			Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
			Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());
			// A null bundle marks a fresh launch, which later starts an analytics session.
			// Otherwise the navigation state is restored using the same keys onSaveInstanceState
			// writes.
			if (savedInstanceState == null) {
				sessionStarting = true;
			}
			else {
				currentMoviePath = savedInstanceState.getString("currentMoviePath");
				currentImagePath = savedInstanceState.getString("currentImagePath");
				currentMapId = savedInstanceState.getString("currentMapId");
				dayIndex = savedInstanceState.getInt("dayIndex");
				pageIndex = savedInstanceState.getInt("pageIndex");
				// The defaults keep the field values (-1 for the hour, day view for the mode) when
				// a key is absent from the bundle.
				selectedHour = savedInstanceState.getInt("selectedHour", selectedHour);
				currentViewMode = savedInstanceState.getInt("currentViewMode", currentViewMode);
			}
			currentCity = new AddressDao(getApplicationContext()).getCurrentCity();
			
			// This label names where the analytics session came from. It switches to "appwidget"
			// only when a widget URI resolves to a stored address.
			String whichAppOpenedASession = "home";
			
			// Check if calling app is a widget
			if (getIntent() != null) {
				final Uri data = getIntent().getData();
				// A widget launch URI carries the widget id as its last path segment; for example,
				// "<package>://widget/id/12" gives 12. The address LiveDao stored for that widget
				// then becomes the current city.
				if ((data != null) && data.toString().startsWith(getPackageName() + "://widget/id/")) {
					int appWidgetId = Integer.parseInt(data.getLastPathSegment());
					LiveDao liveDao = new LiveDao(getApplicationContext());
					MeteoAddress widgetAddress = liveDao.getAppwidgetAddress(appWidgetId);
					if (widgetAddress != null) {
						// The widget address is persisted as the current city only when none is
						// set or it differs from the stored one.
						if ((currentCity == null) || (! widgetAddress.equals(currentCity))) {
							new AddressDao(getApplicationContext()).saveCurrentCity(widgetAddress);
							currentCity = widgetAddress;
						}
						whichAppOpenedASession = "appwidget";
					}
					else {
						// A widget with no stored address is reported to analytics, and the
						// previously stored city is kept.
						String errorText = "MainActivity.onCreate: widgetAddress is null, appWidgetId="
								+ appWidgetId + " uri=" + data;
						Analytics.getInstance(this).onError(errorText);
					}
					
				}
			}

			if (sessionStarting) {
				Analytics.getInstance(getApplicationContext()).onStartSession(whichAppOpenedASession);
			}

			// Drop any pending video when no city is known
			if ((currentCity == null) && (WnpApplication.getInstance().getVideoManager(this).getVideo() != null)) {
				WnpApplication.getInstance().getVideoManager(this).setVideo(null, null);
			}

			// Load forecast from DB, if any
			if ((currentCity != null) && currentCity.getGeonameid() != null) {
				currentForecast = new CumulationForecastDao(getApplicationContext()).getBestForecast(currentCity);
			}
			
			// Adapt activity to display video, if any
			WnpApplication.getInstance().getVideoManager(this).setRotatable(this);
			// A video that survived a recreation takes priority: the UI is rebuilt around it and
			// the side data reloads without fetching a new forecast.
			if (WnpApplication.getInstance().getVideoManager(this).getVideo() != null) {
				// Load previous animation if any
				setupUi(false);
				loadData();
			}
			else {
				// Display cached forecast, or splash screen and fetch forecast
				if (sessionStarting) {
					// On a fresh launch, the connection type is logged as one analytics event.
					String connectionType = NetworkUtil.getConnexionTypeName(this);
					Analytics.getInstance(this).onEvent("network-"+connectionType);
				}
				setupUiAndLoadOrFetch();
			}

			// Setup billing framework
			setupBilling();
			// Setup ads
			if (getPopupManager() == null) {
				WnpApplication.getInstance().setPopupManager(new PopupManager(this, 0, MeteoUtil.getLanguage(getApplicationContext()), true));
			}
		}
		else {
			setupSplashScreenUi();
			showPrivacyPolicy();
		}

	}

	/**
	 * Shows the splash screen and fetches when autolocation is on, when there is no city or
	 * forecast, or when the cached forecast is out of date. Otherwise it displays the cached
	 * forecast at once and starts loadData. A fetch that is already running is left alone rather
	 * than cancelled and restarted.
	 */
	private void setupUiAndLoadOrFetch() {
		
		if (optionDao.getAutolocation() || (currentCity == null) || (currentForecast == null)
				|| (currentForecast.isOutOfDate())) {
			setupSplashScreenUi();
			if (! WnpApplication.getInstance().getFetcher(this).isLoading()) {
				fetchForecast();
			}
		}
		else {
			setupUi(false);
			loadData();
		}		
	}

	@Override
	protected void onStart() {
		// Home-screen widgets are refreshed each time the activity becomes visible.
		MeteoWidgetProvider.refreshAppwidgets(getApplicationContext());
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Resumes the shared video first, then the ad views held by the application, then this
		// activity's own banner.
		WnpApplication.getInstance().getVideoManager(this).resume();
		if (WnpApplication.getInstance().getAdViewManager() != null) WnpApplication.getInstance().getAdViewManager().resume();
		if (WnpApplication.getInstance().getStreamAdView() != null) WnpApplication.getInstance().getStreamAdView().resume();
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		WnpApplication.getInstance().getVideoManager(this).pause();
		// When finishing, shared resources are released here, at the earliest lifecycle point.
		// Otherwise ads are only paused. onStop and onDestroy repeat the same test, and
		// destroyResources nulls each reference it destroys, so later calls skip those objects.
		if (isFinishing()) {
			destroyResources();			
		}
		else {
			if (WnpApplication.getInstance().getAdViewManager() != null) WnpApplication.getInstance().getAdViewManager().pause();
			if (WnpApplication.getInstance().getStreamAdView() != null) WnpApplication.getInstance().getStreamAdView().pause();
			if (adView != null) {
				adView.pause();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (isFinishing()) {
			destroyResources();
		}
		else {
			if (WnpApplication.getInstance().getAdViewManager() != null) WnpApplication.getInstance().getAdViewManager().pause();
			if (WnpApplication.getInstance().getStreamAdView() != null) WnpApplication.getInstance().getStreamAdView().pause();
			if (adView != null) {
				adView.pause();
			}
		}
		super.onStop();
	}
	
	/**
	 * Releases what this screen placed in the application singleton: the running fetch, the
	 * native-ad manager, the stream ad, the video manager, plus its own banner and pager. Each ad
	 * view and the pager is set to null after being destroyed, so a second call from onStop or
	 * onDestroy finds nothing left to destroy for them.
	 */
	private void destroyResources() {
		WnpApplication.getInstance().cancelFetcher();
		if (WnpApplication.getInstance().getAdViewManager() != null) {
			WnpApplication.getInstance().getAdViewManager().destroy();
			WnpApplication.getInstance().setAdViewManager(null);
		}
		if (WnpApplication.getInstance().getStreamAdView() != null) {
			WnpApplication.getInstance().getStreamAdView().destroy();
			WnpApplication.getInstance().setStreamAdView(null);
		}
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		WnpApplication.getInstance().destroyVideoManager();
		if (viewPager != null) {
			viewPager.destroy();
			viewPager = null;
		}		
	}
	
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			destroyResources();			
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads back. A change on one side silently loses
		// that piece of state after rotation.
		outState.putString("currentMoviePath", currentMoviePath);
		outState.putString("currentImagePath", currentImagePath);		
		outState.putString("currentMapId", currentMapId);
		outState.putInt("dayIndex", dayIndex);
		outState.putInt("pageIndex", pageIndex);
		outState.putInt("selectedHour", selectedHour);
		outState.putInt("currentViewMode", currentViewMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCancelProgressDialog() {
		WnpApplication.getInstance().cancelFetcher();
		if (currentForecast == null) {
			finish();
		}
		else {
			refreshUi();
		}
		return true;
	}
	
	/**
	 * Runs on a new background thread. For each side data set that is still null, it either reads
	 * the set from its DAO when the cached copy fits the city, language or age rule, or asks the
	 * shared Fetcher to download it. Data read from the database reaches the on*Loaded callbacks
	 * directly from this thread, so those callbacks must hand UI work to the main thread, as
	 * refreshUi does. currentCity is dereferenced throughout, so it must be set before this is
	 * called.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String language = MeteoUtil.getLanguage(getApplicationContext());

				// Astronomy DB always valid, if any
				if (currentAstronomies == null) {
					AstronomyDao dao = new AstronomyDao(getApplicationContext());
					currentAstronomies = dao.getAstronomies(currentCity);
					// The astronomy fetch decision is posted to the UI thread. A null result means
					// nothing is stored for this city, so a download is requested.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentAstronomies == null) {
								WnpApplication.getInstance().getFetcher(MainActivity.this).fetchAstronomy(currentCity, MainActivity.this);
							}
							else {
								onAstronomyLoaded(currentAstronomies);
							}
						}
					});
				}
				
				// Bulletin DB must be recent enough (3 hours) if already downloaded
				if (currentBulletin == null && MeteoUtil.hasBulletinForCountry(currentCity.getCountryISO2())) {
					BulletinDao dao = new BulletinDao(getApplicationContext());
					Date fetchDate = dao.getRequestDate(currentCity, language);
					// The bulletin's request date must be under three hours old. For example, one
					// fetched at 09:00 is reused until 12:00 and refetched from 12:00:00.001 on.
					if ((fetchDate == null) || (fetchDate.getTime() + 3 * 3600 * 1000) < System.currentTimeMillis()) {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchBulletin(currentCity, language, MainActivity.this);
					}
					else {
						Bulletin bulletin = dao.getBulletin(currentCity, language);
						// Even with a fresh request date, an empty store still triggers a fetch.
						if (bulletin == null) {
							WnpApplication.getInstance().getFetcher(MainActivity.this).fetchBulletin(currentCity, language, MainActivity.this);
						}
						else {
							onBulletinLoaded(bulletin);
						}						
					}
				}
				
				// Animation DB must be valid if already downloaded
				if (currentAnimations == null && MeteoUtil.hasVideosForCountry(currentCity.getCountryISO2())) {
					FlashDao dao = new FlashDao(getApplicationContext());
					String animationCountry = dao.getAnimationCountry();
					// Animations are stored for one country at a time. A different country means
					// the cache belongs to another city, so it is replaced by a fetch.
					if (currentCity.getCountryISO2().equals(animationCountry)) {
						onAnimationsLoaded(Video.getVideosForFlashes(dao.getFlashes("animation")));
					}
					else {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchAnimations(currentCity, language, MainActivity.this);
					}
				}
				
				// Videos DB must be valid if already downloaded
				if (currentVideos == null && MeteoUtil.hasVideosForCountry(currentCity.getCountryISO2())) {
					FlashDao dao = new FlashDao(getApplicationContext());
					String country = dao.getFlashesCountry();
					String lg = dao.getFlashesLanguage();
					// Flash videos depend on both country and language, so switching language
					// alone refetches them.
					if (currentCity.getCountryISO2().equals(country) && language.equals(lg)) {
						onVideosLoaded(Video.getVideosForFlashes(dao.getFlashes("flash")));
					}
					else {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchVideos(currentCity, language, MainActivity.this);
					}
				}
				
				// Webcams DB must be valid if already downloaded
				// Maps DB must be valid if already downloaded
				String currentCityGeonameid = currentCity.getGeonameid();
				// Webcams and maps are keyed by geonameid. Without one, neither is loaded and the
				// gap is reported to analytics.
				if (currentCityGeonameid == null) {
					Analytics.getInstance(MainActivity.this).onError("MainActivity.loadData: currentCityGeonameid is null, currentCity="+currentCity);
				}
				else {
					if (currentWebcams == null) {
						WebcamDao dao = new WebcamDao(getApplicationContext());
						String webcamsGeonameid = dao.getWebcamsGeonameid();
						if (currentCityGeonameid.equals(webcamsGeonameid)) {
							onWebcamsLoaded(Video.getVideosForWebcams(dao.getWebcams()));
						}
						else {							
							WnpApplication.getInstance().getFetcher(MainActivity.this).fetchWebcams(currentCity, MainActivity.this);
						}
					}
					if (currentMaps == null) {						
						MapDao dao = new MapDao(getApplicationContext());
						String mapsGeonameid = dao.getMapsGeonameid();
						if (currentCityGeonameid.equals(mapsGeonameid)) {
							onMapsLoaded(Video.getVideosForMaps(dao.getMaps()));
						}
						else {
							// The map fetch is started from the UI thread, unlike the webcam fetch
							// above, which starts from this background thread.
							runOnUiThread(new Runnable() {							
								@Override
								public void run() {
									WnpApplication.getInstance().getFetcher(MainActivity.this).fetchMaps(currentCity, MainActivity.this);
								}
							});
						}
					}
				}
				// Waters DB must be valid if already downloaded
				if (currentWaters == null && com.ixdalio.meteo.util.MeteoUtil.hasWatersForCountry(currentCity.getCountryISO2())) {
					WaterDao dao = new WaterDao(getApplicationContext());
					// The field is assigned before any callback fires. A null list means nothing
					// is stored, and the downloaded list arrives later through onWatersLoaded.
					currentWaters = dao.getWaters(currentCity, language);
					if (currentWaters == null) {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchWaters(currentCity, language, MainActivity.this);
					}
					else {
						onWatersLoaded(currentWaters);
					}
				}
				
				// Slopes DB must be valid if already downloaded
				if (currentSlopes == null && com.ixdalio.meteo.util.MeteoUtil.hasSlopesForCountry(currentCity.getCountryISO2())) {
					SlopeDao dao = new SlopeDao(getApplicationContext());
					currentSlopes = dao.getSlopes(currentCity);
					if (currentSlopes == null) {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchSlopes(currentCity, language, MainActivity.this);
					}
					else {
						onSlopesLoaded(currentSlopes);							
					}
				}
				
				// Pollen DB valid for 10 minutes, if any
				if (currentPollens == null && com.ixdalio.meteo.util.MeteoUtil.hasScalesForCountry(currentCity.getCountryISO2())) {
					ScaleForecastDao dao = new ScaleForecastDao(getApplicationContext());
					Date date = dao.getDate(currentCity, "pollen", language);
					// Stored pollen data is reused for 600000 ms, which is 10 minutes. A date of
					// 10:00 is stale from just after 10:10.
					if ((date == null) || (date.getTime() + 600000) < System.currentTimeMillis()) {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollens(currentCity, language, MainActivity.this);
					}
					else {
						List<ScaleForecast> pollens = dao.getScaleForecasts(currentCity, "pollen", language);
						if (pollens == null) {
							WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollens(currentCity, language, MainActivity.this);
						}
						else {
							onPollensLoaded(pollens);						
						}
					}					
				}
				
				// Pollution DB must be valid if already downloaded
				if (currentPollutants == null && com.ixdalio.meteo.util.MeteoUtil.hasScalesForCountry(currentCity.getCountryISO2())) {
					ScaleForecastDao dao = new ScaleForecastDao(getApplicationContext());
					// Pollutant data has no age check: any stored list for this city and language
					// is used as is.
					currentPollutants = dao.getScaleForecasts(currentCity, "pollutant", language);
					if (currentPollutants == null) {
						WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollutants(currentCity, language, MainActivity.this);
					}
					else {
						onPollutantsLoaded(currentPollutants);						
					}					
				}
			}
			
		}).start();
	}

	
	@Override
	public void onNoForecastLoaded(Object errorInfo) {
		setShowProgressDialog(false);
		if (currentForecast == null || ! currentForecast.getAddress().equals(currentCity)) {
			if (NetworkUtil.isConnected(this)) {
				showAlert(getString(R.string.error), getString(R.string.failed_page), currentForecast == null);
			}
			else {
				showAlert(getString(R.string.error), getString(R.string.not_connected), currentForecast == null);
			}
		}
		else {
			if (currentForecast.isOutOfDate()) {
				if (NetworkUtil.isConnected(this)) {
					showToast(getString(R.string.failed_page));
				}
				else {
					showAlert(getString(R.string.error), getString(R.string.not_connected), false);
				}
			}
			else {
				showToast(getString(R.string.failed_page));
			}
			refreshUi();
		}
	}

	@Override
	public void onNewForecastLoaded(Forecasts forecasts) {
		setShowProgressDialog(false);
		// displayForecasts saves the address in first position, so reloading the favourites right
		// after puts the new city at the top of the menu list.
		displayForecasts(forecasts);
		if (getSearchInterface() != null) {
			getSearchInterface().removeSearchResult();
			getSearchInterface().setFavorites(new AddressDao(getApplicationContext()).getAddresses());
		}
		// Only a forecast with cumulation 6 notifies the application that a load completed.
		if (forecasts.getCumulation() == 6) {
			notifyLoad();
		}
	}

	/**
	 * These loaded callbacks may run on the background thread from loadData; refreshUi then moves
	 * to the UI thread (waters, slopes and pollutants post it there themselves).
	 */
	@Override
	public void onWatersLoaded(List<Water> waters) {
		setShowProgressDialog(false);
		currentWaters = waters;
		// Only the day view shows these blocks, so in ten-day mode the data is stored but nothing
		// is redrawn.
		if (currentViewMode == VIEW_MODE_DAY) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					refreshUi();
				}
			});
		}
	}

	@Override
	public void onSlopesLoaded(List<Slope> slopes) {
		setShowProgressDialog(false);
		currentSlopes = slopes;
		if (currentViewMode == VIEW_MODE_DAY) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					refreshUi();
				}
			});
		}
	}

	/**
	 * Like the callbacks above, this one calls refreshUi directly; refreshUi reposts itself to the
	 * main thread when called from loadData's thread.
	 */
	@Override
	public void onAnimationsLoaded(List<Video> animations) {
		setShowProgressDialog(false);
		currentAnimations = animations;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onVideosLoaded(List<Video> videos) {
		setShowProgressDialog(false);
		currentVideos = videos;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onMapsLoaded(List<Video> maps) {
		setShowProgressDialog(false);
		currentMaps = maps;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onWebcamsLoaded(List<Video> webcams) {
		setShowProgressDialog(false);
		currentWebcams = webcams;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onBulletinLoaded(Bulletin bulletin) {
		setShowProgressDialog(false);
		currentBulletin = bulletin;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onAstronomyLoaded(List<Astronomy> astronomies) {
		setShowProgressDialog(false);
		currentAstronomies = astronomies;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onPollensLoaded(List<ScaleForecast> pollens) {
		setShowProgressDialog(false);
		currentPollens = pollens;
		if (currentViewMode == VIEW_MODE_DAY) {
			refreshUi();
		}
	}

	@Override
	public void onPollutantsLoaded(List<ScaleForecast> pollutants) {
		setShowProgressDialog(false);
		currentPollutants = pollutants;
		if (currentViewMode == VIEW_MODE_DAY) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					refreshUi();
				}
			});
		}
	}
	
	/**
	 * Any running fetch is cancelled first, so only this request reports back. The autolocation
	 * option is passed along with currentCity.
	 */
	private void fetchForecast() {
		setShowProgressDialog(true);
		WnpApplication.getInstance().cancelFetcher();
		WnpApplication.getInstance().getFetcher(this).fetch(currentCity, optionDao.getAutolocation(), this);
	}
	
	/**
	 * Chooses the layout. Without a video it is always the day or ten-day screen. With a video,
	 * portrait keeps that screen and landscape switches to fullscreen; any other orientation value
	 * builds nothing. Orientation is unlocked first, then enableRotation locks or frees it
	 * according to the video manager.
	 */
	private void setupUi(boolean fetchingForecast) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		int screenOrientation = getResources().getConfiguration().orientation;

		setShowProgressDialog(fetchingForecast);
		enableRotation(WnpApplication.getInstance().getVideoManager(this).isRotationEnabled());
		
		if (WnpApplication.getInstance().getVideoManager(this).getVideo() == null) {			
			setupPhonePortraitUi();
		}
		else {
			switch (screenOrientation) {
				case Configuration.ORIENTATION_PORTRAIT: {
					setupPhonePortraitUi();
					break;
				}					
				case Configuration.ORIENTATION_LANDSCAPE: {
					setupVideoFullscreenUi();
					break;
				}
			}
		}		
	}
	
	/**
	 * A movie takes precedence over an image, and an image over a radar. An image that belongs to
	 * a RadarVideo is then replaced by the map view, because setupMapFullscreenUi sets its own
	 * content view, either at once or when the map fetch succeeds.
	 */
	private void setupVideoFullscreenUi() {
		VideoManager videoManager = WnpApplication.getInstance().getVideoManager(this);
		if (videoManager.getMovie() != null) {
			setupMovieFullscreenUi(videoManager.getMovie());
		}
		else if (videoManager.getImageLocalPath() != null) {
			setupImageFullscreenUi(videoManager.getImageLocalPath(), videoManager.hasImageBackground());
			if (videoManager.getVideo() instanceof RadarVideo) {
				setupMapFullscreenUi((RadarVideo) videoManager.getVideo());
			}
		}
		else if (videoManager.getRadar() != null) {
			setupMapFullscreenUi((RadarVideo) videoManager.getVideo());
		}
	}
	
	/**
	 * Plays the movie at videoPath in a full-size VideoView backed by the application's shared
	 * player. The generated id lets pause/resumeAnimations find it again.
	 */
	private void setupMovieFullscreenUi(final String videoPath) {
		currentMoviePath = videoPath;
		RelativeLayout rl = new RelativeLayout(getApplicationContext());
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		VideoView videoView = new VideoView(getApplicationContext(), ((WnpApplication) getApplication()).getPlayer(this));
		videoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.videoview_text));
		videoView.setTextColor(Color.WHITE);
		videoView.setOnActionListener(onActionListener);
		playableViewId = ViewUtil.generateViewId();
		videoView.setId(playableViewId);
		videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));			
		videoView.setVideoPath(videoPath);
		videoView.start();
		rl.addView(videoView);
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		setWrapContentView(false);
		setContentView(rl);
	}
	
	private void setupImageFullscreenUi(final String imagePath, boolean hasBackground) {
		currentImagePath = imagePath;
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		setContentView(new ImageFullscreenLayout(getApplicationContext(), imagePath));
		setShowProgressDialog(false);
	}

	/**
	 * Uses the radar already attached to the video, or else the stored map with the same id. Radar
	 * frames older than 10 minutes are discarded and refetched; for example, frames loaded at
	 * 14:00 expire after 14:10. If the fetch fails, the map id is cleared and setupUi rebuilds the
	 * normal screen.
	 */
	private void setupMapFullscreenUi(RadarVideo radarVideo) {
		currentMapId = radarVideo.getMapid();
		RadarVideo video = null;
		if (radarVideo.getRadar() != null) {
			video = radarVideo;
		}
		else {
			// Look for map in database, for which radars are downloaded
			MapDao mapDao = new MapDao(this);
			video = mapDao.getMapByMapid(currentMapId);
		}
		
		// If database gives us outdated radars, fetch them from server
		Radar radar = video != null ? video.getRadar() : null;
		if (radar != null && radar.getLoadDate().getTimeInMillis() + 10 * 60 * 1000 < Calendar.getInstance().getTimeInMillis()) {
			video = null;
		}
		if (video == null) {
			setShowProgressDialog(true);
			WnpApplication.getInstance().getFetcher(this).fetchMap(currentMapId, new TaskListener() {

				@Override
				public void onSucceed(Object result) {
					LinearLayout layout = new LinearLayout(getApplicationContext());
					layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					layout.setBackgroundColor(Color.BLACK);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setGravity(Gravity.CENTER);
					MainVideoView videoView = new MainVideoView(MainActivity.this);
					playableViewId = ViewUtil.generateViewId();
					videoView.setId(playableViewId);
					layout.addView(videoView);
					AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
					setContentView(layout);
					// The fetch result is cast to RadarVideo and handed to the video manager with
					// currentCity's UTC offset, and playback starts only after the view is
					// registered as its playable.
					WnpApplication.getInstance().getVideoManager(MainActivity.this).setVideo((RadarVideo)result, currentCity.getUtcOffset());
					WnpApplication.getInstance().getVideoManager(MainActivity.this).setMeteoPlayable(videoView);
					WnpApplication.getInstance().getVideoManager(MainActivity.this).start();
					setShowProgressDialog(false);
				}

				@Override
				public void onCancelled() {
					setShowProgressDialog(false);
				}

				@Override
				public void onFailed(Object errorInfo) {
					currentMapId = null;
					setupUi(false);
				}					
			});
		}
		else {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setBackgroundColor(Color.BLACK);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			MainVideoView videoView = new MainVideoView(MainActivity.this);
			playableViewId = ViewUtil.generateViewId();
			videoView.setId(playableViewId);
			layout.addView(videoView);
			AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
			setContentView(layout);
			WnpApplication.getInstance().getVideoManager(MainActivity.this).setMeteoPlayable(videoView);
			WnpApplication.getInstance().getVideoManager(MainActivity.this).setVideo(video, currentCity.getUtcOffset());
			WnpApplication.getInstance().getVideoManager(MainActivity.this).start();
			setShowProgressDialog(false);			
		}
	}

	/**
	 * The left menu is the app navigation. The right menu is the city search, seeded with the
	 * saved addresses; picking a result goes through onAddressChanged.
	 */
	private void setupPhoneMenus() {
		setLeftSideMenu(new WnpLeftMenuAdapter(this, 0));
		setRightSideMenu(new RightMenuAdapter(this, new AddressDao(getApplicationContext()).getAddresses(), getOnResultSelectedListener()));
		setRightMenuButtonBackgroundResource(R.drawable.btsearch);
	}
		
	/**
	 * Builds a fresh TitleView for the current day. Tapping it closes an open side menu; otherwise
	 * it opens the favourites in a dialog on tablets or the right search menu on phones.
	 * doSetBanner is raised because the content view about to be set brings a new, empty ad
	 * layout.
	 */
	private void setupPhonePortraitUi() {
		setWrapContentView(true, true);
		setOnSlideListener(getOnSlideListener());

		titleView = new TitleView(getApplicationContext(), dayIndex);
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOpened()) {
					close();
				}
				else {
					if (getResources().getBoolean(R.bool.isTablet)){
						FavoritesDialog dialog = new FavoritesDialog(MainActivity.this,
								new AddressDao(getApplicationContext()).getAddresses());
						dialog.show();
					}
					else {
						toggleRight();
					}
				}
			}
		});
		doSetBanner = true;
		if (currentViewMode == VIEW_MODE_DAY) {
			setupDayContentView();
		}
		else if (currentViewMode == VIEW_MODE_10DAYS) {
			setup10DaysContentView();
		}
		else {
			throw new IllegalStateException("MainActivity.setupPhonePortraitUi: unknown view mode, currentViewMode="
					+ currentViewMode);
		}
	}
	
	/**
	 * Phones are locked to portrait. The window goes fullscreen without window animations while
	 * the forecast loads or privacy is pending.
	 */
	private void setupSplashScreenUi() {
		if (! getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
        getWindow().setWindowAnimations(0);
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		setWrapContentView(false);
		setContentView(R.layout.splashscreen);
	}
	
	/**
	 * The day dots in the title are hidden because the ten-day list has no pages to mark.
	 */
	private void setup10DaysContentView() {
		setContentView(R.layout.activity_meteo_ten_days);		
		setTitleView(titleView, titleView.getTextViewId());
		setupPhoneMenus();
		setBanner();
		titleView.getSelectionView().setVisibility(View.GONE);
		refresh10DayUi();
	}

	private void setupDayContentView() {
		// The old pager is destroyed before a new one is built around the title's dot selector.
		if (viewPager != null) {
			viewPager.destroy();
		}
		viewPager = new Pager(this, titleView.getSelectionView());
		
		// Set native ad positions
		viewPager.setNativeAdPositions(userPaid()? null : Pager.NATIVE_AD_POSITION, null);
		
		// Build ad pages, if any
		if (! userPaid()) {
			AdViewManager adViewManager = WnpApplication.getInstance().getAdViewManager();
			// The AdViewManager is kept on the application and reused across rebuilds. It is
			// created, bound to the current city and given its native ids only once, until
			// destroyResources drops it.
			if (adViewManager == null) {
				adViewManager = new AdViewManager(this, ADPLACE_NATIVE_SWIPE1, ADPLACE_NATIVE_SWIPE2);
				adViewManager.setAddress(currentCity);
				adViewManager.setNativeIds(AdNetwork.ADMOB_ADVANCED,
						getString(R.string.admob_native_advanced_swipe_id),
						getString(R.string.admob_native_advanced_swipe2_id));
				adViewManager.setNativeIds(AdNetwork.FACEBOOK,
						getString(R.string.facebook_native_swipe_placement_id),
						getString(R.string.facebook_native_swipe2_placement_id));
				WnpApplication.getInstance().setAdViewManager(adViewManager);
			}
			NativeAdPage nativeAdPage = new NativeAdPage(this, adViewManager);
			viewPager.setAdPage(nativeAdPage);
		}
		
		// Prepare pager
		viewPager.setCount(currentForecast.getDayCount());
		viewPager.setCurrentItem(pageIndex);
		viewPager.setOnPageReallySelectedListener(new OnMeteoPageSelectedListener("pageview_day"));
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		setContentView(R.layout.intermeteo_day_forecast);
		titleView.getSelectionView().setActiveDot(dayIndex);
		
		setTitleView(titleView, titleView.getTextViewId());
		setupPhoneMenus();
		
		ViewGroup list = (ViewGroup) findViewById(R.id.mainlayout);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Set view into activity and remove old view instance, if any
		if (list.getChildCount() > 0) {
			list.removeViewAt(0);
		}
		if (viewPager.getParent() != null) {
			((ViewGroup) viewPager.getParent()).removeView(viewPager);
		}
		list.addView(viewPager, 0);
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		setBanner();
		
		// Runs once per fresh launch. It records the app version when first seen or changed, and
		// shows the help screen the first time. After help has been seen, each launch raises a
		// counter up to Config.RATING_CYCLE_COUNT, and the rating dialog shows when the counter
		// equals it. For example, with a cycle of 5, the dialog first appears on the sixth launch
		// after help, and again on each later one unless the dialog changes the stored count.
		if (sessionStarting) {
			sessionStarting = false;
			String lastLaunchedVersion = optionDao.getLastLaunchedVersion();
			String currentVersion = AppUtil.getVersionName(this);
			boolean showHelp = (lastLaunchedVersion != null) && (! currentVersion.equals(lastLaunchedVersion));
			if ((lastLaunchedVersion == null) || (showHelp)) {
				optionDao.setLastLaunchedVersion(currentVersion);
			}
			// Check for help
			RatingDao ratingDao = new RatingDao(getApplicationContext());
			if (ratingDao.getHelpViewed()) {
				int ratingCount = ratingDao.getRatingCount();
				if (ratingCount == Config.RATING_CYCLE_COUNT) {
					showRateDial(0);
				} else if (ratingCount < Config.RATING_CYCLE_COUNT) {
					ratingDao.saveRatingCount( ratingCount+1);
				}
			}
			else {
				showHelpDialog(0);
				ratingDao.saveHelpViewed(true);
			}

			WnpApplication.getInstance().notifyStart();
		}
		refreshUi();
	}
	
	private void refreshUi() {
		// loadData's callbacks call this on its background thread; views are refreshed on the UI thread
		if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUi();
				}
			});
			return;
		}
		// Only portrait is redrawn in place. In any other orientation nothing is refreshed here.
		int screenOrientation = getResources().getConfiguration().orientation;
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (currentViewMode == VIEW_MODE_10DAYS) {
				refresh10DayUi();
			}
			else {
				refreshDayUi();
			}
		}
	}
	
	/**
	 * If the ten-day layout is not on screen, setupUi builds it, which leads back here. Tapping a
	 * day switches to day mode on that day and converts it to a pager position that allows for ad
	 * pages; refreshUi then finds no day layout and rebuilds it. The list is filled from
	 * ForecastDao, not from currentForecast.
	 */
	private void refresh10DayUi() {
		ViewGroup root = (ViewGroup) findViewById(R.id.ten_days_root);
		if (root == null) {
			setupUi(false);
		}
		else {
			TenDaysView tenDaysView = (TenDaysView) root.getChildAt(0);
			tenDaysView.setOnDayClickListener(new TenDaysView.OnDayClickListener() {
				
				@Override
				public void onDayClicked(int childIndex, DayForecast dayForecast) {
					currentViewMode = VIEW_MODE_DAY;
					previousDayIndex = 0;
					dayIndex = childIndex;
					pageIndex = Pager.getPositionForId(childIndex);
					refreshUi();
				}
			});
			tenDaysView.setTemperatureUnit(optionDao.getTemperatureUnit());
			tenDaysView.setSpeedUnit(optionDao.getSpeedUnit());
			tenDaysView.setData(new ForecastDao(this).getForecasts());
			setTitle(currentCity.getCity());
			root.postInvalidate();
		}
	}

	/**
	 * Three fallbacks come before any in-place update: with no forecast it goes back to
	 * load-or-fetch, and a missing layout, a missing pager or an empty layout rebuilds through
	 * setupUi. Otherwise the ForecastPage, created once per pager, receives the hour and every
	 * data set. Each set comes with a flag telling it to reapply the block after option,
	 * visibility or language changes.
	 */
	private void refreshDayUi() {
		ViewGroup list = (ViewGroup) findViewById(R.id.mainlayout);
		if (currentForecast == null) {
			setupUiAndLoadOrFetch();
		}
		else if (list == null || viewPager == null) {
			setupUi(false);
		}
		else {
			if (list.getChildAt(0) == null) {
				setupUi(false);
			}
			else {
								
				// With selectedHour at -1 the page follows the clock; at 15:40, for example, it
				// shows hour 15.
				int hour = selectedHour == -1? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : selectedHour;
				if (viewPager.getContentPage() == null) {
					ForecastPage contentPage = new ForecastPage(this);
					contentPage.setOnActionListener(onActionListener);
					contentPage.setOnPeriodChangeListener(onPeriodChangeListener);
					contentPage.setMainInformationsClickListener(mainInformationsClickListener);
					contentPage.setHour(hour);
					viewPager.setContentPage(contentPage);
				}
				
				viewPager.setCurrentItem(pageIndex);
				ForecastPage contentPage = (ForecastPage) viewPager.getContentPage();
				
				boolean hasForecastsChanged = hasOptionChanged || hasLanguageChanged;
				contentPage.setHour(hour);
				contentPage.setForecast(currentForecast, hasForecastsChanged, currentAstronomies);
				
				boolean areWatersVisible = hasOptionChanged || hasOptionVisibilityChanged;
				contentPage.setWaters(currentWaters, areWatersVisible);
				
				boolean areSlopesVisible = hasOptionVisibilityChanged;
				contentPage.setSlopes(currentSlopes, areSlopesVisible);
				
				boolean areWebcamsVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setWebcams(currentWebcams, areWebcamsVisible);
				
				boolean areVideosVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setVideos(currentVideos, areVideosVisible);
				
				boolean areMapsVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setMaps(currentMaps, areMapsVisible);
				
				boolean areAnimationsVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setAnimations(currentAnimations, areAnimationsVisible);
				
				contentPage.setBulletin(currentBulletin);
				
				boolean arePollensVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setPollens(currentPollens, arePollensVisible);
				
				boolean arePollutantsVisible = hasLanguageChanged || hasOptionVisibilityChanged;
				contentPage.setPollutants(currentPollutants, arePollutantsVisible);
				
				viewPager.refreshContentPages();
				
				// A day index of -1 marks an ad page, and the title then shows the advertisement
				// label.
				boolean isAd = dayIndex == -1;
				setTitle(currentCity.getCity(), currentForecast.getStartCalendar(), dayIndex, isAd, previousDayIndex);
				setCountry(currentCity.getCountryISO2());
				
			}
			
			list.postInvalidate();			
		}
	}

	/**
	 * Stores the first hour of the chosen period and redraws. For example, with 6-hour periods,
	 * period 2 gives hour 12.
	 */
	private void changeForecastPagesPeriod(final ForecastView sender, int dayIndex, final int period, final int periodHoursCount) {
		selectedHour = periodHoursCount * period;
		refreshUi();
	}

	/**
	 * Builds and loads a banner only while doSetBanner is raised, then shows it. Paying users get
	 * the ad layout hidden instead. The current content view must contain R.id.ad_layout.
	 */
	private void setBanner() {
		ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_layout);
		if (! userPaid()) {
			if (doSetBanner) {
				doSetBanner = false;
				adView = AdUtil.addBannerToAdLayout(this, adLayout);		
				adView.load();
			}
			showBanner();
		}
		else {
			adLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showHelpDialog(int stringID) {
		// Help is a separate activity rather than a dialog, and the side menu is closed behind it.
		startActivity(new Intent(this, HelpActivity.class));
		close();
	}

	@Override
	public void resetSearch() {
		currentSearch = null;			
	}
	
	/**
	 * A forecast for a different address resets pages and side data, since those belong to the old
	 * city, and asks for a new banner. The forecast and address are then saved, with the address
	 * moved to the first position of the list. The screen redraws in day mode or for a forecast
	 * with cumulation 6.
	 */
	@Override
	public void displayForecasts(Forecasts forecasts) {
		if (currentForecast == null || ! forecasts.getAddress().equals(currentForecast.getAddress())) {
			currentCity = forecasts.getAddress();
			resetDayView();
			doSetBanner = true;
		}
		currentForecast = forecasts;
		
		// Save current city and forecasts in different tables
		CumulationForecastDao forecastDao = new CumulationForecastDao(getApplicationContext());
		forecastDao.saveForecast(forecasts);
		
		AddressDao addressDao = new AddressDao(getApplicationContext());
		addressDao.saveAddressInFirstPosition(currentCity);
		
		// Refresh if content view is displayed
		if (currentViewMode == VIEW_MODE_DAY || forecasts.getCumulation() == 6) {
			refreshUi();
		}
	}

	/**
	 * Clears navigation and every cached side data set, so the next loadData fetches them for the
	 * new city. It also resets the shared video manager.
	 */
	private void resetDayView() {
		pageIndex = 0;
		dayIndex = 0;
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
		currentMapId = null;
		currentImagePath = null;
		currentMoviePath = null;
		currentWaters = null;
		currentWebcams = null;
		currentVideos = null;
		currentAnimations = null;
		currentMaps = null;
		currentAstronomies = null;
		currentSlopes = null;
		currentBulletin = null;
		currentPollens = null;
		currentPollutants = null;
		WnpApplication.getInstance().getVideoManager(this).reset();
	}
	
		
	/**
	 * Search lives in the left menu on tablets and in the right menu on phones. The adapter there
	 * must implement SearchInterface, or the cast throws ClassCastException.
	 */
	private SearchInterface getSearchInterface() {
		if (getResources().getBoolean(R.bool.isTablet)) {
			return (SearchInterface) getLeftMenuAdapter();
		}
		else {
			return (SearchInterface) getRightMenuAdapter();
		}
	}

	/**
	 * Handed to the movie view and to each ForecastPage, so user actions in them reach
	 * notifyAction.
	 */
	private OnActionListener onActionListener = new OnActionListener() {
		@Override
		public void onAction() {
			notifyAction();
		}
	};

	private ForecastView.OnPeriodChangeListener onPeriodChangeListener = new ForecastView.OnPeriodChangeListener() {
		
		@Override
		public void onPeriodChange(ForecastView sender, int dayIndex, int period, int periodHoursCount) {
			changeForecastPagesPeriod(sender, dayIndex, period, periodHoursCount);					
		}
	};

	/**
	 * Created once and reused. Opening a side menu pauses animations. Closing it resumes them and
	 * applies the settings changed meanwhile: a visibility change rebuilds the whole UI, otherwise
	 * an option change refreshes the search list and the page. hasOptionChanged is cleared on
	 * every close.
	 */
	private DoubleSlideHolder.OnSlideListener getOnSlideListener() {
		if (onSlideListener == null) {
			onSlideListener = new DoubleSlideHolder.OnSlideListener() {
				
				@Override
				public void onSlideStart(boolean openLayout) {
					if (openLayout) {
						pauseAnimations();
					}
				}
				
				@Override
				public void onSlideCompleted(boolean openLayout) {
					if (!openLayout) {
						resumeAnimations();
						if (hasOptionVisibilityChanged) {							
							setupUi(false);
							hasOptionVisibilityChanged = false;
						}
						else if (hasOptionChanged) {
							getSearchInterface().refreshItems();
							refreshUi();
						}
						hasOptionChanged = false;
					}
				}
			};
		}
		return onSlideListener;
	}

	/**
	 * With no pager the screen is fullscreen. A movie gets its surface reattached to the shared
	 * media player, and a map view is resumed. With a pager, only the current page's animations
	 * restart.
	 */
	private void resumeAnimations() {
		if (viewPager == null) {
			if (playableViewId != 0) {
				if (currentMoviePath != null) {
					SurfaceView surface = ((Playable) findViewById(playableViewId)).getSurfaceView();
					if (surface == null) {
						Log.e("METEO_APP", this + ".resumeAnimations: surfaceView is null, should not");
					}
					else {
						WnpApplication.getInstance().setMediaPlayerDisplay(surface);
					}
				}
				else if (currentMapId != null) {
					((Playable) findViewById(playableViewId)).resume();
				}
			}			
		}
		else {
			viewPager.startAnimations(pageIndex);
		}		
	}

	/**
	 * Mirrors resumeAnimations. A movie's display is detached from the shared player rather than
	 * the player being stopped, and a map view or the current page is paused.
	 */
	private void pauseAnimations() {
		if (viewPager == null) {
			if (playableViewId != 0) {
				if (currentMoviePath != null) {
					WnpApplication.getInstance().setMediaPlayerDisplay(null);
				}
				else if (currentMapId != null) {
					((Playable) findViewById(playableViewId)).pause();
				}
			}			
		}
		else {
			viewPager.stopAnimations(pageIndex);
		}
	}
	
	@Override
	public void notifyAction() {
		// When Config.NOTIFY_ACTION_DAY_INDEX is null, every user action notifies the application.
		// Otherwise only selecting that day's page does, in OnMeteoPageSelectedListener.
		if (Config.NOTIFY_ACTION_DAY_INDEX == null) {
			WnpApplication.getInstance().notifyAction();
		}
	}
	
	@Override
	public void notifyLoad() {
		WnpApplication.getInstance().notifyLoad();
	}
	
	@Override
	public MeteoAddress getCurrentCity() {
		return currentCity;
	}

	@Override
	public PopupManager getPopupManager() {
		return WnpApplication.getInstance().getPopupManager();
	}
	
	/**
	 * Reuses currentSearch. Its text, language and country change only for a new non-empty entry,
	 * so pressing search with an empty box repeats the previous query. The last search text is
	 * saved, and a non-empty query cancels any fetch and starts a search whose results go to the
	 * search interface.
	 */
	@Override
	public void onClickOnSearchButton(View view) {
		hideKeyboard();
		notifyAction();
		setShowProgressDialog(true);
		SearchInterface searchInterface = getSearchInterface();
		String searchText = searchInterface.getSearchText();
		if (currentSearch == null) {
			currentSearch = new SearchInterface.Search();
		}
		if (! searchText.equals(currentSearch.text) && searchText.length() > 0) {
			currentSearch.text = searchText;
			currentSearch.language = MeteoUtil.getLanguage(getApplicationContext());
			currentSearch.country = com.ixdalio.meteocommon.Config.COUNTRY_ISO2;
		}
		new AddressDao(getApplicationContext()).setLastSearch(currentSearch.text);
		if (! "".equals(currentSearch.text)) {
			searchInterface.removeSearchResult();
			WnpApplication.getInstance().cancelFetcher();
			WnpApplication.getInstance().getFetcher(this).search(currentSearch, searchInterface);
		}
	}

	/**
	 * Created once and shared by every right-menu adapter built in setupPhoneMenus.
	 */
	private ResultItem.OnResultSelectedListener getOnResultSelectedListener() {
		if (onResultSelected == null) {
			onResultSelected = new ResultItem.OnResultSelectedListener() {
				@Override
				public void onResultSelected(MeteoAddress meteoAddress) {
					onAddressChanged(meteoAddress);
				}
			};
		}
		return onResultSelected;
	}
	
	/**
	 * The chosen address replaces currentCity only when a current city already exists. A fetch
	 * follows when there is no forecast, when it is for another city, or when it is stale;
	 * otherwise only the progress dialog is hidden. The menu closes in both cases.
	 */
	@Override
	public void onAddressChanged(MeteoAddress address) {
		if (currentCity != null && ! currentCity.equals(address)) {
			currentCity = address;
		}
		if (currentForecast == null || ! currentForecast.getAddress().equals(currentCity)
				|| currentForecast.isOutOfDate()) {
			resetDayView();
			fetchForecast();
		}
		else {
			setShowProgressDialog(false);
		}
		close();
	}

	@SuppressWarnings("deprecation")
	@Override
	public SearchInterface.Search getSearch() {
		return currentSearch;
	}

	/**
	 * The popup manager gets the lower-case two-letter prefix; "fr_FR", for example, gives "fr".
	 * Language-dependent data sets and the banner are dropped. The screen is then rebuilt and
	 * reloaded while hasLanguageChanged is true, so blocks reapply, and the flag is cleared
	 * afterwards.
	 */
	@Override
	public void onLocaleChanged(String locale) {
		AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		hasLanguageChanged = true;
		if (WnpApplication.getInstance().getPopupManager() != null) {
			WnpApplication.getInstance().getPopupManager().changeLanguage(locale.toLowerCase(Locale.US).substring(0, 2));
		}
		currentMoviePath = null;

		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		doSetBanner = true;
		currentBulletin = null;
		currentPollens = null;
		currentPollutants = null;
		currentVideos = null;
		currentWebcams = null;
		currentAnimations = null;
		setupUi(false);
		loadData();
		hasLanguageChanged = false;
	}
	
	@Override
	public void onElevationChanged(int elevationUnit) {
		hasOptionChanged = true;
	}
	
	/**
	 * The banner is resumed while visible and paused while hidden.
	 */
	@Override
	public void showBanner() {
		if (adView != null) {
			adView.resume();
			adView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void hideBanner() {
		if (adView != null) {
			adView.setVisibility(View.INVISIBLE);
			adView.pause();
		}
	}
	
	@Override
	public void onSpeedChanged() {
		hasOptionChanged  = true;
	}

	@Override
	public void onTemperatureChanged() {
		hasOptionChanged  = true;
	}

	/**
	 * Builds the title from the forecast's start date plus dayIndex days. A start of 30 May with
	 * dayIndex 2 gives 1 June, shown as the weekday, 1 and the city name. An ad page keeps the dot
	 * on previousDayIndex and shows the advertisement label. Any other negative index shows the
	 * start day and hides the title view. A null start date falls back to today.
	 */
	private void setTitle(String cityName, Calendar dayCalendar, int dayIndex, boolean isAd, int previousDayIndex) {
		if (dayCalendar == null) {
			dayCalendar = Calendar.getInstance();
		}
		String title;
		Calendar calendar = Calendar.getInstance();
		calendar.set(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DAY_OF_MONTH));
		if (dayIndex >= 0) {
			calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
			titleView.setActiveDot(dayIndex);
			titleView.setVisibility(View.VISIBLE);
			title = MeteoTextUtil.getDayString(getApplicationContext(), calendar) + " "
					+ calendar.get(Calendar.DAY_OF_MONTH) + ", " + cityName;
        }
		else if (isAd) {
			calendar.add(Calendar.DAY_OF_MONTH, previousDayIndex);
			titleView.setActiveDot(previousDayIndex);
			titleView.setVisibility(View.VISIBLE);
			title = getString(R.string.advertisement);
		}
		else {
			title = MeteoTextUtil.getDayString(getApplicationContext(), dayCalendar) + " "
					+ dayCalendar.get(Calendar.DAY_OF_MONTH) + ", " + cityName;
			titleView.setVisibility(View.GONE);
		}
		setTitle(title);
	}
	
	/**
	 * On each settled page change, the old dayIndex moves into previousDayIndex. The banner is
	 * hidden on ad pages and shown elsewhere, an action is notified on day pages per
	 * Config.NOTIFY_ACTION_DAY_INDEX, and the title is updated. A page view is logged as viewName
	 * plus the day index, for example "pageview_day2".
	 */
	private class OnMeteoPageSelectedListener implements Page.OnPageReallySelectedListener {

		private String viewName;
		
		public OnMeteoPageSelectedListener(String viewName) {
			this.viewName = viewName;
		}
		
		@Override
		public void onPageReallySelected(int position, int pageIndex, int dayIndex) {
			previousDayIndex = MainActivity.this.dayIndex;
			MainActivity.this.pageIndex = pageIndex;
			MainActivity.this.dayIndex = dayIndex;
			boolean isAd = (MainActivity.this.dayIndex == -1);
			if (isAd) {
				hideBanner();
			}
			else {
				showBanner();
				if (Config.NOTIFY_ACTION_DAY_INDEX == null) {
					WnpApplication.getInstance().notifyAction();
				}
				else if (dayIndex == Config.NOTIFY_ACTION_DAY_INDEX) {
					WnpApplication.getInstance().notifyAction();
				}
			}
			setTitle(currentCity.getCity(), currentForecast.getStartCalendar(), MainActivity.this.dayIndex, isAd, MainActivity.this.previousDayIndex);
			Analytics.getInstance(getApplicationContext()).onPageView(viewName+MainActivity.this.dayIndex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the ten-day list with the menus closed returns to day view. Back while a video
		// is shown in landscape stops it, clears the fullscreen paths, asks for a new banner and
		// rebuilds the day screen. In portrait, or with no video, Back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentViewMode == VIEW_MODE_10DAYS && isClosed()) {
				currentViewMode = VIEW_MODE_DAY;
				setupUi(false);
				return true;
			}
			if ((WnpApplication.getInstance().getVideoManager(this).getVideo() == null)
					|| (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
				return super.onKeyDown(keyCode, event);
			}
			else {
				notifyAction();
				WnpApplication.getInstance().getVideoManager(this).stop();
				WnpApplication.getInstance().getVideoManager(this).setVideo(null, null);
				currentMoviePath = null;
				currentImagePath = null;
				currentMapId = null;
				doSetBanner = true;
				currentViewMode = VIEW_MODE_DAY;
				setupUi(false);
				return true;
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void launchPurchaseFlow(String sku) {
		// Without a billing client only a failure event is logged, so the purchase never starts.
		if (billing == null) {
			Analytics.getInstance(getApplicationContext()).onEvent("purchase-failed-nobilling-"+sku);
		}
		else {
			billing.purchase(this, sku);
			Analytics.getInstance(getApplicationContext()).onEvent("purchase-started-"+sku);
		}
	}
	
	@Override
	public boolean userPaid() {
		// Config.FORCE_PAID overrides everything. Otherwise any paid SKU known to billing counts,
		// and when billing is absent or knows none, the flag stored through savePaid decides.
		if (Config.FORCE_PAID != null) {
			Log.w("METEO_APP", this + ".userPaid: forcing has paid to " + Config.FORCE_PAID);
			return Config.FORCE_PAID;
		}
		else if (billing == null || billing.getPaidSkus().size() < 1) {
			// Check last saved version if billing does not know at startup
			return new AdDao(getApplicationContext()).getPaid();
		}
		else {
			return true;
		}
	}
	
	@Override
	public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
		return com.ixdalio.meteocommon.util.AdUtil.getLeadboltConfigurations(getApplicationContext());
	}
	
	@Override
	public List<AdViewConfiguration> getAdmobExtraConfigurations() {
		return null;
	}

	@Override
	public void share() {
		MeteoUtil.share(this, getAppNameComplete());
		close();
	}

	@Override
	public String getAppNameComplete() {
		return getString(R.string.app_name_complete);
	}

	public void savePaid(boolean paid) {
		new AdDao(getApplicationContext()).savePaid(paid);
	}

	/**
	 * The product is ignored; this answers for the user in general.
	 */
	public boolean userPaid(String product) {
		return userPaid();
	}
	
	@Override
	public void removeADS() {
		// Aborts and drops the shared popup manager, empties and hides the ad layout, then lets
		// the base class finish. An exception while clearing the layout, such as when the current
		// content view has no ad layout, is caught so the base class still runs.
		if (AdFactory.LOG) Log.i("METEO_APP", this + ".removeADS: getPopupManager()=" + getPopupManager());
		if (getPopupManager() != null) {
			if (AdFactory.LOG) Log.d("METEO_APP", this + ".removeADS: aborting PopupManager");
			getPopupManager().abort();
			((WnpApplication) getApplication()).setPopupManager(null);
		}
		try {
			ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_layout);
			if (AdFactory.LOG) Log.d("METEO_APP", this + ".removeADS: adLayout=" + adLayout);
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
		catch (Exception e) {
			if (AdFactory.LOG) Log.e("METEO_APP", this + ".removeADS: Exception removing views from adLayout", e);
		}
		if (AdFactory.LOG) Log.d("METEO_APP", this + ".removeADS: calling super.removeADS");
		super.removeADS();
	}
	
	@Override
	public void enableRotation(boolean enable) {
		// Enabling unlocks orientation only when the current orientation is known. Disabling locks
		// portrait.
		int screenOrientation = getResources().getConfiguration().orientation;
		if (enable) {
			if (screenOrientation != Configuration.ORIENTATION_UNDEFINED) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
	}

	@Override
	public String toString() {
		// The simple class name plus the hex hash code serves as the prefix of this class's log
		// lines.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	private MainInformationsView.OnClickListener mainInformationsClickListener = new MainInformationsView.OnClickListener() {
		
		@Override
		public void onClickOnTenDays() {
			// The ten-day button switches mode and rebuilds the screen through setupUi.
			currentViewMode = VIEW_MODE_10DAYS;
			setupUi(false);
		}

		@Override
		public void onClickOnShare() {
			// The title as the title bar shows it, and the weather as the page shows it for that
			// day and hour: the text of its details and the temperature of its timeline.
			int hour = selectedHour == -1 ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : selectedHour;
			DayForecast dayForecast = currentForecast.getDayForecast(dayIndex);
			// The hour maps to a period. With 4 periods a day, each spans 24/4 = 6 hours, so hour
			// 15 falls in period 15/6 = 2.
			int cumulation = 24 / dayForecast.getPeriodCount();
			PeriodForecast period = dayForecast.getPeriodForecast(hour / cumulation);
			// The text uses the daylight or moonlight wording for the period's symbol, then
			// appends the average temperature in the user's unit. It is null when the day has no
			// such period.
			String text = period == null ? null : (com.ixdalio.meteo.util.MeteoUtil.isDaylight(period.getPeriod(), cumulation, null)
					? MeteoTextUtil.getMeteoText(MainActivity.this, period.getSymbol()) : MeteoTextUtil.getMoonlightMeteoText(MainActivity.this, period.getSymbol()))
					+ ", " + period.getTempAvgString(optionDao.getTemperatureUnit());
			// The hour extra is null while the page follows the clock, so the share screen
			// receives no fixed hour.
			startActivity(new Intent(MainActivity.this, ShareImageActivity.class).putExtra("dayIndex", String.valueOf(dayIndex))
					.putExtra("hour", selectedHour == -1 ? null : String.valueOf(selectedHour))
					.putExtra("title", getTitle().toString()).putExtra("text", text));
		}
	};
}
