/*
 * Runs the forecast screen's loaders (astronomy, scale forecasts, cumulation forecasts, maps, the
 * located fetch and the video preview) against a TabletActivity built without setup. Each load
 * reports to an Outcome from the shared task tests, which reported() waits on. serve() starts a
 * local HttpServer and points Config.PROXY_PORT at it; its gate latch lets a test hold a response
 * until it has issued a competing load, which checks that a superseded load never reaches its
 * listener. recorder() makes dynamic-proxy listeners that log which callbacks fire.
 */
package com.ixdalio.meteo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.TabletActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tasks.ProxyTasksTest.Outcome;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loads of a forecast screen: each is reported once to its own listener, and can be made again. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	/**
	 * Two different cities, so a load for one can replace a load for the other.
	 */
	private static final MeteoAddress PARIS = DefaultAddresses.getDefaultAddress("FR");
	private static final MeteoAddress GENEVA = new MeteoAddress("2660646", "Genève", "Genève", "CH", 46.20222f, 6.14569f, 1f);

	@Rule
	public AppRule app = new AppRule();

	private TabletActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(TabletActivity.class).get();
	}

	/** Whether a load succeeded, once the UI thread got its report; null if it never came. */
	private static Boolean reported(Outcome outcome) throws InterruptedException {
		outcome.await();
		return outcome.succeeded;
	}

	/** A listener of the interface that notes the names of the calls it gets. */
	@SuppressWarnings("unchecked")
	private static <T> T recorder(Class<T> type, final List<String> heard) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			heard.add(method.getName());
			// Proxies for methods returning primitive boolean must not return null, which would
			// throw a NullPointerException at the caller, so they answer false; any other method
			// gets null.
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/** A server answering every request with the body, once the gate lets it. */
	private static HttpServer serve(final String[] body, final Semaphore asked, final CountDownLatch[] gate) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Released as each request arrives, so a test can wait until a load has truly reached
			// the server.
			asked.release();
			try {
				// gate[0] is read when the request arrives, so a test that swaps the array entry
				// gives later requests a new latch while an earlier one keeps waiting on its own,
				// at most 10 seconds.
				gate[0].await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, so a body with non-ASCII characters is sent
			// whole.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		// Port 0 above let the system pick a free port; the app's proxy requests now go to it.
		Config.PROXY_PORT = http.getAddress().getPort();
		return http;
	}

	@Test
	public void aLoadMadeAgainAfterTheFirstEndedIsReportedAgain() throws Exception {
		AstronomyProvider astronomy = new AstronomyProvider();
		ScaleForecastProvider scales = new ScaleForecastProvider();
		Outcome first = new Outcome(), second = new Outcome(), pollens = new Outcome(), pollutants = new Outcome();
		// A second astronomy load after the first has ended must be reported again, and each scale
		// kind reports to its own outcome.
		astronomy.getAstronomiesAsync(activity, GENEVA, first);
		assertEquals(true, reported(first));
		astronomy.getAstronomiesAsync(activity, GENEVA, second);
		assertEquals(true, reported(second));
		scales.getScaleForecastAsync(activity, GENEVA, "pollen", "en", pollens);
		assertEquals(true, reported(pollens));
		scales.getScaleForecastAsync(activity, GENEVA, "pollutant", "en", pollutants);
		assertEquals(true, reported(pollutants));

		// a map asked for twice while it loads, then once more
		String maps;
		// Config.PROXY_PORT still points at the rule's server here, so the map list and the map
		// body below come from it.
		try (InputStream in = new URL("http://127.0.0.1:" + Config.PROXY_PORT + "/meteo?cmd=maps&geoid=" + PARIS.getGeonameid()).openStream()) {
			maps = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Matcher mapid = Pattern.compile("\"mapid\":\"(\\w+)\"").matcher(maps);
		assertTrue(mapid.find());
		Fetcher fetcher = new Fetcher(activity);
		Outcome asked = new Outcome(), askedAgain = new Outcome(), askedLater = new Outcome();
		// The same map is asked for twice while the first request loads; the second outcome must
		// be reported, then nothing is loading and a third request is reported too.
		fetcher.fetchMap(mapid.group(1), asked);
		fetcher.fetchMap(mapid.group(1), askedAgain);
		assertEquals(true, reported(askedAgain));
		assertFalse(fetcher.isLoading());
		fetcher.fetchMap(mapid.group(1), askedLater);
		assertEquals(true, reported(askedLater));

		// map A, then B while A loads, then A again while B loads: B is cancelled, not shown
		String a = mapid.group(1);
		// a is the first mapid in the list and the next find() gives the second, b.
		assertTrue(mapid.find());
		String b = mapid.group(1);
		String[] body = {null};
		// a's body is fetched first so the gated server can answer every map request with a valid
		// map.
		try (InputStream in = new URL("http://127.0.0.1:" + Config.PROXY_PORT + "/meteo?cmd=map&id=" + a).openStream()) {
			body[0] = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Semaphore requested = new Semaphore(0);
		CountDownLatch[] gate = {new CountDownLatch(1)};
		HttpServer http = serve(body, requested, gate);
		try {
			Outcome mapB = new Outcome(), mapA = new Outcome();
			// A is asked for, and the wait on requested makes sure its request is held at the
			// server before B is asked for.
			fetcher.fetchMap(a, new Outcome());
			assertTrue(requested.tryAcquire(30, TimeUnit.SECONDS));
			fetcher.fetchMap(b, mapB);
			// A's latch is kept while a fresh closed latch is stored for the next request, B's;
			// releasing the old one lets A's answer through.
			CountDownLatch gateOfA = gate[0];
			gate[0] = new CountDownLatch(1);
			gateOfA.countDown();
			// Once B's request waits at the server, idling lets the result of A's first load run
			// on the UI thread.
			assertTrue(requested.tryAcquire(30, TimeUnit.SECONDS));
			app.idle();
			// A is asked for again while B is held; opening the gate then ends B, whose outcome
			// must stay unreported (null) while A's new request succeeds.
			fetcher.fetchMap(a, mapA);
			gate[0].countDown();
			assertEquals(true, reported(mapA));
			assertEquals(null, mapB.succeeded);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void twoLoadsOfOneProviderEachGetTheirOwnForecast() throws Exception {
		CumulationForecastProvider provider = new CumulationForecastProvider();
		Outcome threeHours = new Outcome(), oneHour = new Outcome();
		// One provider, cumulations 3 and 1 started back to back; each outcome must carry its own
		// cumulation, not that of the last load.
		provider.loadForecasts(activity, PARIS, 3, false, threeHours);
		provider.loadForecasts(activity, PARIS, 1, false, oneHour);
		// both loads have run before the UI thread hears of either
		CountDownLatch loaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so this runnable runs only after both loads'
		// background work, before either report is checked.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		assertEquals(true, reported(threeHours));
		assertEquals(true, reported(oneHour));
		assertEquals(3, ((Forecasts) threeHours.value).getCumulation());
		assertEquals(1, ((Forecasts) oneHour.value).getCumulation());
	}

	@Test
	public void anAnswerOfTheWrongKindIsAFailureWithoutCrash() throws Exception {
		String[] body = new String[1];
		// A latch with count 0 never holds a request.
		HttpServer http = serve(body, new Semaphore(0), new CountDownLatch[] {new CountDownLatch(0)});
		try {
			// Plain text, a JSON array, and a successful reply whose content is empty: each of the
			// three providers must report false for every one of them.
			for (String answer : new String[] {"Service unavailable", "[1, 2]", "{\"success\":true,\"error\":null,\"content\":{}}"}) {
				body[0] = answer;
				Outcome astronomy = new Outcome(), scales = new Outcome(), forecast = new Outcome();
				new AstronomyProvider().getAstronomiesAsync(activity, PARIS, astronomy);
				assertEquals(answer, false, reported(astronomy));
				new ScaleForecastProvider().getScaleForecastAsync(activity, PARIS, "pollen", "en", scales);
				assertEquals(answer, false, reported(scales));
				new CumulationForecastProvider().loadForecasts(activity, PARIS, 3, false, forecast);
				assertEquals(answer, false, reported(forecast));
			}
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aNewAddressGetsNothingOfTheLoadItCancelled() throws Exception {
		// Geneva's stored data is fresh
		AstronomyProvider astronomy = new AstronomyProvider();
		ScaleForecastProvider scales = new ScaleForecastProvider();
		Outcome stored = new Outcome(), storedPollens = new Outcome();
		astronomy.getAstronomiesAsync(activity, GENEVA, stored);
		scales.getScaleForecastAsync(activity, GENEVA, "pollen", "en", storedPollens);
		assertEquals(true, reported(stored));
		assertEquals(true, reported(storedPollens));

		// Paris's load fails once Geneva has been asked for
		String[] body = {"{\"success\":false,\"error\":\"no data\",\"content\":null}"};
		Semaphore asked = new Semaphore(0);
		CountDownLatch[] gate = {new CountDownLatch(1)};
		HttpServer http = serve(body, asked, gate);
		try {
			Outcome geneva = new Outcome(), genevaPollens = new Outcome();
			// Paris is asked for with an outcome nobody checks; once its request reaches the
			// server, Geneva is asked for and the gate then lets Paris's failure through.
			astronomy.getAstronomiesAsync(activity, PARIS, new Outcome());
			assertTrue(asked.tryAcquire(30, TimeUnit.SECONDS));
			astronomy.getAstronomiesAsync(activity, GENEVA, geneva);
			gate[0].countDown();
			// Geneva is served from its stored data and must report success; the failed Paris
			// answer must not reach it.
			assertEquals(true, reported(geneva));

			// A new closed latch holds the Paris scale request in the same way.
			gate[0] = new CountDownLatch(1);
			scales.getScaleForecastAsync(activity, PARIS, "pollen", "en", new Outcome());
			assertTrue(asked.tryAcquire(30, TimeUnit.SECONDS));
			scales.getScaleForecastAsync(activity, GENEVA, "pollen", "en", genevaPollens);
			gate[0].countDown();
			assertEquals(true, reported(genevaPollens));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aLocalizedLoadIsRetriedWithTheCityEachTimeItFails() {
		// no position can be had
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		final List<String> heard = new ArrayList<>();
		final Fetcher fetcher = new Fetcher(activity);
		Fetcher.LoadListener listener = recorder(Fetcher.LoadListener.class, heard);
		// Two rounds, so a located fetch made after the first one ended must behave the same way.
		for (int i = 0; i < 2; i++) {
			heard.clear();
			fetcher.fetch(PARIS, true, listener);
			// Waits for either callback, then requires onNewForecastLoaded, meaning the load fell
			// back to the city's forecast.
			app.waitFor(() -> heard.contains("onNewForecastLoaded") || heard.contains("onNoForecastLoaded"));
			assertTrue(heard.toString(), heard.contains("onNewForecastLoaded"));
			// The next round starts only once the fetcher is idle, so it makes a new load.
			app.waitFor(() -> !fetcher.isLoading());
		}
	}

	@Test
	public void aMovieWhosePreviewFailsToLoadIsNoLongerLoading() throws Exception {
		List<String> heard = new ArrayList<>();
		VideoManager manager = new VideoManager(activity);
		manager.setMeteoPlayable(recorder(MeteoPlayable.class, heard));
		// The thumbnail and movie URLs point at the local proxy and, like the cache file, are
		// named missing, so the preview load is expected to fail.
		String base = "http://127.0.0.1:" + Config.PROXY_PORT;
		manager.setVideo(new FlashVideo(new JSONObject().put("title", "Paris").put("thumbnail", base + "/missing.png")
				.put("movie", base + "/missing.mp4").put("date", "2024-01-01 00:00:00")
				.put("thumbnail_file", new File(activity.getCacheDir(), "missing.png").getPath())), null);
		// Loading is true right after setVideo.
		assertTrue(manager.isLoading());
		app.waitFor(() -> heard.contains("setMovie"));
		// Once the player has been given setMovie, loading must be false even though the preview
		// failed.
		assertFalse(manager.isLoading());
	}
}
