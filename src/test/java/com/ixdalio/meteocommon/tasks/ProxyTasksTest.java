/*
 * Runs the network tasks and providers end to end from a TabletActivity context, against the
 * server that Config.PROXY_PORT points to. Every call reports back through an Outcome, whose await
 * pumps the main looper until a success or failure callback has run. The tests cover forecasts for
 * a city and for the device position, and search limited to one country. They also cover slopes,
 * waters, bulletins and live data, tasks that store media and charts in their DAOs, and the error
 * types for bad or missing server answers.
 */
package com.ixdalio.meteocommon.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.TabletActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.appwidget.LiveProvider;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.BulletinProvider;
import com.ixdalio.meteocommon.tools.SlopesProvider;
import com.ixdalio.meteocommon.tools.WatersProvider;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ProxyTasksTest {

	private static final MeteoAddress PARIS = DefaultAddresses.getDefaultAddress("FR");
	/**
	 * A mountain town; the slope checks below expect two slopes for it.
	 */
	private static final MeteoAddress CHAMONIX = new MeteoAddress("3027301", "Chamonix-Mont-Blanc", "Auvergne-Rhône-Alpes", "FR", 45.92375f, 6.86933f, 1f);

	@Rule
	public AppRule app = new AppRule();

	private TabletActivity activity;

	@Before
	public void setUp() {
		// get() returns the activity without running its lifecycle; it serves as the context for
		// the tasks and DAOs.
		activity = Robolectric.buildActivity(TabletActivity.class).get();
	}

	/** What a task or provider reported, once the UI thread got it. */
	public static class Outcome extends TaskListener implements OnAddressesFoundListener, OnForecastLoadedListener {
		/**
		 * Stays null until a callback arrives and then holds true or false, so await can tell an
		 * answer from a timeout.
		 */
		public Boolean succeeded;
		/**
		 * Holds the result on success or the error on failure; the error can be null.
		 */
		public Object value;

		@Override
		public void onSucceed(Object result) {
			succeeded = true;
			value = result;
		}

		@Override
		public void onFailed(Object error) {
			succeeded = false;
			value = error;
		}

		@Override
		public void onAddressesFound(List<MeteoAddress> addresses, boolean aborted) {
			// An aborted search counts as a failure with no value.
			if (aborted) onFailed(null); else onSucceed(addresses);
		}

		@Override
		public void onForecastLoaded(Forecasts forecasts) {
			onSucceed(forecasts);
		}

		@Override
		public void onForecastFailedToLoad(LoadingError error) {
			onFailed(error);
		}

		/**
		 * Polls up to 1500 times, each time idling the main looper so posted callbacks run and
		 * then sleeping 10 ms, so it gives up after about 15 s plus work time. On timeout it
		 * returns whatever value holds, while succeeded stays null.
		 */
		public Object await() throws InterruptedException {
			for (int i = 0; succeeded == null && i < 1500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return value;
		}
	}

	/**
	 * Returns the Forecasts on success or the LoadingError on failure, through the listener
	 * methods above.
	 */
	private Object forecast(MeteoAddress address) throws InterruptedException {
		Outcome outcome = new Outcome();
		new GetForecastTask(activity, address, outcome).execute();
		return outcome.await();
	}

	private static void assertTenDays(Forecasts forecasts) {
		assertEquals(10, forecasts.getDayCount());
		for (int i = 0; i < 10; i++) {
			// Each forecast day is expected to come with four periods.
			assertEquals(4, forecasts.getDayForecast(i).getPeriodCount());
		}
	}

	@Test
	public void forecastOfACityAndOfThePosition() throws Exception {
		assertTenDays((Forecasts) forecast(PARIS));
		// Loading a city's forecast also stores it as the current city.
		assertEquals(PARIS, new AddressDao(activity).getCurrentCity());

		// the user is in Lyon
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(45.76);
		location.setLongitude(4.83);
		ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		// A null address makes the task use the last known network location set above.
		Forecasts forecasts = (Forecasts) forecast(null);
		assertTenDays(forecasts);
		assertEquals("2996944", forecasts.getAddress().getGeonameid());
		// The located place is saved at the head of the address list.
		assertEquals(forecasts.getAddress(), new AddressDao(activity).getAddresses().get(0));

		Outcome position = new Outcome();
		AddressProvider.searchAddresses(activity, 45.76, 4.83, position);
		// A reverse search on the same coordinates lists the same place first.
		assertEquals("2996944", ((List<MeteoAddress>) position.await()).get(0).getGeonameid());
	}

	@Test
	public void searchFindsCitiesWithinTheCountry() throws Exception {
		SearchInterface.Search search = new SearchInterface.Search();
		search.text = "Ber";
		search.country = "DE";
		final Outcome outcome = new Outcome();
		// Only onAddressesFound matters here; the other callbacks are left empty.
		new SearchTask(activity, search, new SearchInterface() {
			public void onAddressesFound(List<MeteoAddress> addresses, boolean aborted) {
				outcome.onAddressesFound(addresses, aborted);
			}
			public void setFavorites(List<MeteoAddress> favorites) {}
			public void refreshItems() {}
			public void removeSearchResult() {}
			public void deleteFavorite(FavoriteItem item) {}
			public String getSearchText() { return null; }
		}).execute();
		List<MeteoAddress> found = (List<MeteoAddress>) outcome.await();
		// Bern (CH) would come first worldwide
		assertEquals("Berlin", found.get(0).getCity());
		// Every result, not just the first, must come from the requested country.
		for (MeteoAddress address : found) {
			assertEquals("DE", address.getCountryISO2());
		}
	}

	@Test
	public void providersGiveTheirData() throws Exception {
		Outcome slopes = new Outcome();
		new SlopesProvider().getSlopesAsync(activity, CHAMONIX, slopes);
		assertEquals(2, ((List<Slope>) slopes.await()).size());

		Outcome waters = new Outcome();
		new WatersProvider().getWatersAsync(activity, PARIS, "fr", waters);
		assertFalse(((List<Water>) waters.await()).isEmpty());

		final Outcome bulletin = new Outcome();
		new BulletinProvider().loadAsync(activity, PARIS, "fr", new BulletinProvider.OnBulletinLoadedListener() {
			public void onBulletinLoaded(Bulletin loaded) {
				bulletin.onSucceed(loaded);
			}
		});
		assertFalse(((Bulletin) bulletin.await()).getText().isEmpty());

		final Outcome live = new Outcome();
		final LiveProvider liveProvider = LiveProvider.getNewInstance();
		liveProvider.loadLiveAsync(activity, PARIS, new LiveProvider.OnLiveLoadedListener() {
			public void onLiveLoaded(Live loaded) {
				live.onSucceed(loaded);
			}
		});
		assertEquals(PARIS, ((Live) live.await()).getAddress());
		// This checks identity, not equality: the provider keeps the very Live object it handed to
		// the listener.
		assertTrue(liveProvider.getLive() == live.value);
	}

	@Test
	public void mediaTasksSaveWhereTheScreensReadThem() throws Exception {
		Outcome webcams = new Outcome();
		new GetWebcamsTask(activity, PARIS, webcams).execute();
		// The result itself is not checked; what counts is what the task saved in WebcamDao.
		webcams.await();
		WebcamDao webcamDao = new WebcamDao(activity);
		assertEquals(PARIS.getGeonameid(), webcamDao.getWebcamsGeonameid());
		for (WebcamVideo webcam : webcamDao.getWebcams()) {
			// Each saved webcam must point at a thumbnail file that was actually written.
			assertTrue(new File(webcam.getThumbnailFile()).length() > 0);
		}

		Outcome flashes = new Outcome();
		new GetFlashListTask(activity, PARIS, "fr", "flash", flashes).execute();
		flashes.await();
		FlashDao flashDao = new FlashDao(activity);
		// The task records the language its flashes were fetched in.
		assertEquals("fr", flashDao.getFlashesLanguage());
		List<FlashVideo> saved = flashDao.getFlashes("flash");
		assertTrue(new File(saved.get(0).getThumbnailFile()).length() > 0);

		Outcome charts = new Outcome();
		new GetChartsDataTask(activity, PARIS, charts).execute();
		// Chart data comes as 24 periods a day, against four for the plain forecast.
		assertEquals(24, ((Forecasts) charts.await()).getDayForecast(0).getPeriodCount());
		assertEquals(PARIS.getGeonameid(), new ChartDao(activity).getChartGeonameid());

		Outcome radar = new Outcome();
		new GetRadarTask(activity, PARIS, 1, radar).execute();
		assertTrue(((String) radar.await()).endsWith("precip.mp4"));

		Outcome both = new Outcome();
		new GetSlopesAndWatersTask(activity, CHAMONIX, "fr", both).execute();
		// The combined task answers with an array whose first element is the slope list.
		assertEquals(2, ((List<Slope>) ((Object[]) both.await())[0]).size());
	}

	@Test
	public void failuresReportAnErrorWithoutCrash() throws Exception {
		// A one-element array lets the handler lambda read a body that the test changes between
		// requests.
		final String[] body = new String[1];
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		// Points the tasks at this local server; the value stays set after the server stops, which
		// the last check relies on.
		Config.PROXY_PORT = http.getAddress().getPort();
		try {
			// A well-formed reply that reports failure maps to an INTERNAL error.
			body[0] = "{\"success\":false,\"error\":\"no data\",\"content\":null}";
			assertEquals(LoadingError.ErrorType.INTERNAL, ((LoadingError) forecast(PARIS)).getType());
			// An HTML page where JSON is expected maps to CAPTIVE_PORTAL.
			body[0] = "<!DOCTYPE html><html><body>Wi-Fi login</body></html>";
			assertEquals(LoadingError.ErrorType.CAPTIVE_PORTAL, ((LoadingError) forecast(PARIS)).getType());
		} finally {
			// Stopping it in finally closes the server even when an assertion fails.
			http.stop(0);
		}
		// nothing listens on the port any more: the connection is refused
		Outcome refused = new Outcome();
		new GetForecastTask(activity, PARIS, refused).execute();
		// A refused connection still takes the failure path, with a null error. Had no callback
		// come, succeeded would stay null and unboxing it on the next line would throw.
		assertNull(refused.await());
		assertFalse(refused.succeeded);
	}
}
