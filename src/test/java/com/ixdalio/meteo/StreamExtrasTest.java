/*
 * Robolectric tests that drive StreamActivity through AppRule for three cities and check day 0
 * against the local server's JSON answers. They cover the map, video, animation and webcam strips,
 * what a tapped thumbnail shows in the main video area, the full-screen layouts of landscape, and
 * the slopes, waters, pollen, pollutant, bulletin and astronomy sections. Each test saves a
 * current city, launches, and then waits in waitForStrips until the wanted strips have thumbnails
 * and a ForecastView is visible. Every view query then reads the activity held by the controller
 * field. Expected texts are read from server() and parsed by values(), so the assertions follow
 * whatever data the server returns.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.PreparedSurfaceVideoView;
import com.ixdalio.android.VideoView;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.view.DayDetailsView;
import com.ixdalio.meteo.view.DiapositiveView;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.ImageFullscreenLayout;
import com.ixdalio.meteo.view.MainVideoView;
import com.ixdalio.meteo.view.ScaleForecastsView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteocommon.views.SlopesView;
import com.ixdalio.meteocommon.views.WatersView;

import java.io.IOException;
import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Day 0 of the stream: media strips and the main video area, full screen, and the extra sections. */
@RunWith(RobolectricTestRunner.class)
public class StreamExtrasTest {

	/**
	 * Launching, waiting and idling all go through this rule.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * The first argument is the id sent to the server as geoid or id, as in "maps&geoid=3037543"
	 * for this city.
	 */
	private static final MeteoAddress ANNECY = new MeteoAddress("3037543", "Annecy", "Auvergne-Rhône-Alpes", "FR", 45.9f, 6.11667f, 1f);
	private static final MeteoAddress BERLIN = new MeteoAddress("2950159", "Berlin", "Berlin", "DE", 52.52437f, 13.41053f, 1f);
	private static final MeteoAddress GENEVA = new MeteoAddress("2660646", "Genève", "Genève", "CH", 46.20222f, 6.14569f, 1f);

	/**
	 * Replaced on each launch, so the helpers always read the latest activity.
	 */
	private ActivityController<StreamActivity> controller;

	@Before
	public void setUp() {
		// Runs before each test, so the privacy terms are accepted ahead of any launch.
		app.acceptPrivacy();
	}

	// ---- helpers

	private Activity activity() {
		// Reads the controller each time, so after a configuration change it returns the
		// re-created activity.
		return controller.get();
	}

	/** Visible views of a class on screen, in layout order. */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// A view that is not VISIBLE is skipped together with all its children, so nothing inside
		// a hidden parent is returned. The walk is depth-first with the parent first, which gives
		// layout order.
		if (view.getVisibility() == View.VISIBLE) {
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
			// The instanceof test in the loop condition ends the loop at once for a leaf, so no
			// leaf is ever cast to ViewGroup.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private <T extends View> List<T> find(Class<T> type) {
		return find(activity().getWindow().getDecorView(), type, new ArrayList<T>());
	}

	/** Launches on a city and waits until day 0 shows the given strips (by title) with thumbnails. */
	private void launch(MeteoAddress city, final int... strips) {
		// The saved city decides what the launch shows, so it has to be written before app.launch.
		new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(city);
		controller = app.launch(null);
		// With no strips given, this waits only for a visible ForecastView.
		waitForStrips(strips);
	}

	private void waitForStrips(final int... strips) {
		// waitFor polls this condition; one missing strip, or a strip with no thumbnail yet, makes
		// it false.
		app.waitFor(() -> {
			for (int title : strips) {
				DiapositiveView strip = strip(title);
				if (strip == null || thumbnails(strip).getChildCount() == 0) {
					return false;
				}
			}
			return !find(ForecastView.class).isEmpty();
		});
	}

	/** The strip under a title of day 0, null when not shown. */
	private DiapositiveView strip(int title) {
		// The label is matched by the exact localized title string, and only the first matching
		// label counts.
		for (TextView label : find(TextView.class)) {
			if (label.getText().toString().equals(activity().getString(title))) {
				ViewGroup parent = (ViewGroup) label.getParent();
				View next = parent.getChildAt(parent.indexOfChild(label) + 1);
				// The strip must be the label's next sibling in the same parent; any other next
				// sibling gives null.
				return next instanceof DiapositiveView && next.getVisibility() == View.VISIBLE ? (DiapositiveView) next : null;
			}
		}
		return null;
	}

	private static ViewGroup thumbnails(DiapositiveView strip) {
		// The thumbnail row is the first child of the strip's first child; tap relies on the same
		// nesting.
		return (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
	}

	private static List<String> labels(View view) {
		List<String> labels = new ArrayList<>();
		// Only visible texts are listed, in layout order, so assertEquals against server titles
		// checks both content and order.
		for (TextView text : find(view, TextView.class, new ArrayList<TextView>())) {
			labels.add(text.getText().toString());
		}
		return labels;
	}

	/**
	 * Clicks the first child inside the thumbnail at that position; it throws NullPointerException
	 * when the titled strip isn't shown.
	 */
	private void tap(int strip, int position) {
		((ViewGroup) thumbnails(strip(strip)).getChildAt(position)).getChildAt(0).performClick();
	}

	private MainVideoView mainVideo() {
		// The first visible MainVideoView; none shown makes get(0) throw.
		return find(MainVideoView.class).get(0);
	}

	private static MediaPlayer player() {
		// The application's shared player; it is null before any movie is opened, which is why the
		// video test checks for null.
		return WnpApplication.getInstance().getPlayer();
	}

	/**
	 * Registers a movie with the stand-in decoder; long, as the weather scene's animations move
	 * Robolectric's clock on.
	 */
	private void registerMovie(String url) {
		// MediaInfo takes the duration in ms and then the preparation delay, so this movie lasts
		// 3600000 ms and prepares at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** The stand-in server's answer to a command. */
	private static String server(String query) {
		// Any connection or read failure is rethrown as AssertionError, so the test fails at the
		// call.
		try (InputStream in = new URL("http://127.0.0.1:" + Config.PROXY_PORT + "/meteo?cmd=" + query).openStream()) {
			// The "\\A" delimiter makes the Scanner return the whole body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The values of a key, in order, anywhere in a JSON text. */
	private static List<String> values(String json, String key) {
		List<String> values = new ArrayList<>();
		// Group 1 is either a quoted string with escapes or an unquoted run up to the next comma,
		// brace or bracket, at any depth. For "mapid":12,"title":"A \"b\"" the key mapid gives 12
		// and title gives A "b".
		Matcher m = Pattern.compile("\"" + key + "\":(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\]]*)").matcher(json);
		try {
			while (m.find()) {
				// JSONTokener unescapes strings and String.valueOf prints numbers, so
				// "altitudeMin":800 yields "800".
				values.add(String.valueOf(new JSONTokener(m.group(1)).nextValue()));
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return values;
	}

	/** A UTC time of the server as the local time of a French or Swiss city. */
	private static String parisTime(String utc) {
		try {
			// Reads server times as UTC and prints them in Paris time; 12:00:00 UTC gives 13:00
			// under winter time and 14:00 under summer time.
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US), out = new SimpleDateFormat("HH:mm", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			out.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
			return out.format(in.parse(utc));
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}

	/** Turns the device: the activity is made again, and shown (which Robolectric leaves out). */
	private void rotate(String orientation) {
		// The "+" adds the orientation to the current qualifiers and keeps the others.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange();
		// After the configuration change the new decor view may be left detached, and views that
		// are not attached would never lay out or animate.
		if (!activity().getWindow().getDecorView().isAttachedToWindow()) {
			controller.visible();
		}
		app.idle();
	}

	private void back() {
		// Only a key-down is dispatched, and that is enough for the activity's back handling here.
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.idle();
	}

	// ---- jobs

	@Test
	public void mapThumbnailAnimatesItsRadarFramesAtLocalTimes() {
		launch(ANNECY, R.string.timelapses);
		ViewGroup maps = thumbnails(strip(R.string.timelapses));
		String list = server("maps&geoid=3037543");
		// The thumbnail labels must equal the server's map titles, in the same order.
		assertEquals(values(list, "title"), labels(maps));
		// The first thumbnail must have more left padding than the second.
		assertTrue("first thumbnail keeps its left margin", maps.getChildAt(0).getPaddingLeft() > maps.getChildAt(1).getPaddingLeft());
		final List<String> times = new ArrayList<>();
		// Reads the frame dates of the first map and turns each into the local time the radar
		// shows.
		for (String utc : values(server("map&id=" + values(list, "mapid").get(0)), "date")) {
			times.add(parisTime(utc));
		}

		tap(R.string.timelapses, 0);
		app.waitFor(() -> !find(mainVideo(), RadarView.class, new ArrayList<RadarView>()).isEmpty());
		final RadarView radar = find(mainVideo(), RadarView.class, new ArrayList<RadarView>()).get(0);
		// The radar needs one frame for each server date, and it must be running.
		assertTrue(radar.getFrameCount() == times.size() && radar.isPlaying());
		assertEquals(times.get(0), labels(radar).get(0));
		// Waits until the first label moves off the first frame; the next check confirms it now
		// shows the time of a later frame.
		app.waitFor(() -> !labels(radar).get(0).equals(times.get(0)));
		assertTrue(times.indexOf(labels(radar).get(0)) > 0);
	}

	@Test
	public void videoAndAnimationThumbnailsPlayTheirMovie() {
		launch(BERLIN, R.string.videos, R.string.animations);
		for (int strip : new int[] {R.string.videos, R.string.animations}) {
			// The videos strip is asked with type flash, the animations strip with type animation.
			String type = strip == R.string.videos ? "flash" : "animation";
			// Movie index 1 belongs to the thumbnail tapped at position 1.
			String movie = values(server("flashlist&geoid=2950159&quality=high&type=" + type + "&lang=de"), "movie").get(1);
			registerMovie(movie);
			tap(strip, 1);
			app.waitFor(() -> player() != null && player().isPlaying());
			assertEquals(DataSource.toDataSource(movie), shadowOf(player()).getDataSource());
			// Exactly one prepared surface means the tap did not stack a second player view.
			assertTrue(find(mainVideo(), PreparedSurfaceVideoView.class, new ArrayList<PreparedSurfaceVideoView>()).size() == 1);
		}
	}

	@Test
	public void aStripLoadedWhileAMoviePlaysLeavesTheMovieOnScreen() {
		launch(BERLIN, R.string.videos, R.string.timelapses);
		String movie = values(server("flashlist&geoid=2950159&quality=high&type=flash&lang=de"), "movie").get(1);
		registerMovie(movie);
		tap(R.string.videos, 1);
		app.waitFor(() -> player().isPlaying() && !find(mainVideo(), PreparedSurfaceVideoView.class, new ArrayList<PreparedSurfaceVideoView>()).isEmpty());
		// the maps reach the day page late, as when they load after the tap
		find(ForecastView.class).get(0).setMaps(new ArrayList<Video>(new MapDao(activity()).getMaps()), true);
		app.idle();
		// The late maps must neither stop the player nor add or drop the surface view.
		assertTrue(player().isPlaying() && find(mainVideo(), PreparedSurfaceVideoView.class, new ArrayList<PreparedSurfaceVideoView>()).size() == 1);
	}

	@Test
	public void aMovieThatCannotBeOpenedLeavesTheVideoUnplayed() {
		launch(BERLIN, R.string.videos);
		String movie = values(server("flashlist&geoid=2950159&quality=high&type=flash&lang=de"), "movie").get(1);
		// The shadow player throws this IOException when this source is set.
		ShadowMediaPlayer.addException(DataSource.toDataSource(movie), new IOException("unreachable"));
		tap(R.string.videos, 1);
		app.idle();
		// The failure leaves no prepared surface and no playback, but still exactly one VideoView.
		assertTrue(!player().isPlaying() && find(mainVideo(), PreparedSurfaceVideoView.class, new ArrayList<PreparedSurfaceVideoView>()).isEmpty());
		assertEquals(1, find(mainVideo(), VideoView.class, new ArrayList<VideoView>()).size());
	}

	/** Width of the picture shown in a view (0 for none). */
	private static int pictureWidth(View view) {
		// Returns the width of the first visible image holding a bitmap, in layout order.
		for (ImageView image : find(view, ImageView.class, new ArrayList<ImageView>())) {
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
			}
		}
		return 0;
	}

	@Test
	public void webcamsShowTheirImageOrTheirPreviewThenTheirMovie() {
		launch(BERLIN, R.string.webcams);
		// Content urls are in thumbnail order; index 1 is played by the second tap.
		List<String> contents = values(server("webcam&id=2950159&format=mp4"), "content_url");
		tap(R.string.webcams, 0);
		// the webcam's 320-px image replaces its 160-px preview
		app.waitFor(() -> pictureWidth(mainVideo()) == 320);

		registerMovie(contents.get(1));
		tap(R.string.webcams, 1);
		// Checked before any idle, so the picture is already set when the tap returns and the
		// movie only starts afterwards.
		assertEquals(160, pictureWidth(find(mainVideo(), VideoView.class, new ArrayList<VideoView>()).get(0)));
		app.waitFor(() -> player().isPlaying());
		assertEquals(DataSource.toDataSource(contents.get(1)), shadowOf(player()).getDataSource());
	}

	@Test
	public void aWebcamShowsAfterTheAppClosedJustAfterResuming() {
		launch(BERLIN, R.string.webcams);
		// the day page starts its animations 100 ms after a resume: here after the close
		controller.pause().resume();
		// Closing right after the resume means the 100 ms delay ends after the activity is
		// destroyed.
		close();
		// Moves the clock past that delay, so the delayed start runs against the closed activity
		// before the next launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		launch(BERLIN, R.string.webcams);
		tap(R.string.webcams, 0);
		app.waitFor(() -> pictureWidth(mainVideo()) == 320);
	}

	private boolean loading() {
		// Asks the application for the fetcher of this activity.
		return WnpApplication.getInstance().getFetcher((StreamActivity) activity()).isLoading();
	}

	private void close() {
		activity().finish();
		// finish comes first, so the activity is finishing when destroy runs.
		controller.pause().stop().destroy();
	}

	/** In landscape the media fills the screen; back asks for portrait, where the day comes back. */
	private void fullScreenThenBack(Class<? extends View> fullScreen) {
		// In landscape the day's ForecastView must go and the given media view must fill the
		// screen.
		rotate("land");
		app.waitFor(() -> !find(fullScreen).isEmpty());
		assertTrue(find(ForecastView.class).isEmpty());
		back();
		// Back does not turn the screen itself; it only asks for portrait, so the test turns it
		// afterwards.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity().getRequestedOrientation());
		rotate("port");
		// Portrait must rebuild the day with all three strips loaded.
		waitForStrips(R.string.timelapses, R.string.videos, R.string.webcams);
	}

	@Test
	public void landscapeShowsTheMovieImageOrMapFullScreenAndBackReturnsToTheDay() {
		// Annecy first: Berlin has fewer maps, and none of Annecy's may stay on Berlin's day
		launch(ANNECY, R.string.timelapses);
		// Closing the first launch leaves Annecy's maps stored before Berlin starts.
		close();
		launch(BERLIN, R.string.timelapses, R.string.videos, R.string.webcams);
		String movie = values(server("flashlist&geoid=2950159&quality=high&type=flash&lang=de"), "movie").get(0);
		registerMovie(movie);
		tap(R.string.videos, 0);
		app.waitFor(() -> player().isPlaying());
		rotate("land");
		// After the turn the same movie must keep playing in a full-screen surface.
		app.waitFor(() -> !find(PreparedSurfaceVideoView.class).isEmpty() && player().isPlaying());
		assertEquals(DataSource.toDataSource(movie), shadowOf(player()).getDataSource());
		fullScreenThenBack(PreparedSurfaceVideoView.class);
		// After returning, the timelapse strip must list exactly Berlin's map titles.
		assertEquals(values(server("maps&geoid=2950159"), "title"), labels(thumbnails(strip(R.string.timelapses))));

		tap(R.string.webcams, 0);
		app.waitFor(() -> pictureWidth(mainVideo()) == 320);
		fullScreenThenBack(ImageFullscreenLayout.class);

		tap(R.string.timelapses, 0);
		app.waitFor(() -> !find(RadarView.class).isEmpty());
		fullScreenThenBack(RadarView.class);
	}

	@Test
	public void stripsThatFailedToLoadOfflineLoadOnceBackOnline() {
		launch(ANNECY, R.string.webcams);
		close();
		launch(BERLIN, R.string.webcams);
		close();
		// offline on Annecy's stored forecast: Berlin's stored strips are not Annecy's, and fail to load
		int port = Config.PROXY_PORT;
		// Port 1 makes every server request fail; the real port is kept to be restored afterwards.
		Config.PROXY_PORT = 1;
		new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(ANNECY);
		controller = app.launch(null);
		// Waits until the fetcher has given up on its failing requests.
		app.waitFor(() -> !loading());
		// The webcams strip must stay hidden while offline.
		assertTrue(strip(R.string.webcams) == null);
		Config.PROXY_PORT = port;
		// With the port back, turning the screen re-creates the activity and lets it fetch again.
		rotate("land");
		app.waitFor(() -> !loading());
		rotate("port");
		// All four strips must then load.
		waitForStrips(R.string.timelapses, R.string.videos, R.string.webcams, R.string.animations);
	}

	@Test
	public void frenchCityShowsSlopesAndWatersInTheChosenUnits() {
		// Unit 1 is the one shown as °F in the check below.
		new OptionDao(RuntimeEnvironment.getApplication()).saveTemperatureUnit(1);
		launch(ANNECY);
		app.waitFor(() -> !find(SlopesView.class).isEmpty() && !find(WatersView.class).isEmpty());
		String slope = server("skiweather&id=3037543");
		// Each expected text is built from the server's first slope: name, altitude range in m and
		// snow range in cm.
		assertTrue(labels(find(SlopesView.class).get(0)).containsAll(Arrays.asList(values(slope, "name").get(0),
				values(slope, "altitudeMin").get(0) + " m - " + values(slope, "altitudeMax").get(0) + " m",
				values(slope, "snowMin").get(0) + " - " + values(slope, "snowMax").get(0) + " cm")));
		String water = server("water&geoid=3037543&lang=en");
		int celsius = Integer.parseInt(values(water, "temperature").get(0));
		// The water temperature arrives in °C and is converted; 14 gives 14*9/5f+32 = 57.2,
		// rounded to "57°F".
		assertTrue(labels(find(WatersView.class).get(0)).containsAll(Arrays.asList(values(water, "name").get(0),
				Math.round(celsius * 9 / 5f + 32) + "°F")));
	}

	@Test
	public void swissCityShowsPollensPollutantsBulletinAndSunAndMoonTimes() {
		launch(GENEVA);
		// Waits for both scale sections and until no text in the day details is still empty.
		app.waitFor(() -> find(ScaleForecastsView.class).size() == 2 && !labels(find(DayDetailsView.class).get(0)).contains(""));
		String pollen = server("pollen&geoid=2660646&lang=en");
		// The first scale section holds the pollens and the second the pollutants, each in server
		// order.
		assertEquals(values(pollen, "name"), labels(find(ScaleForecastsView.class).get(0)));
		assertEquals(values(server("pollutant&geoid=2660646&lang=en"), "name"), labels(find(ScaleForecastsView.class).get(1)));
		String astronomy = server("astronomy&geoid=2660646");
		List<String> details = labels(find(DayDetailsView.class).get(0));
		// Each of the four times must appear as a label exactly as the server gives it.
		for (String time : new String[] {"sunrise", "sunset", "moonrise", "moonset"}) {
			assertTrue(details.contains(values(astronomy, time).get(0)));
		}
		assertTrue(details.contains(values(server("bulletin&geoid=2660646&lang=en"), "text").get(0)));
	}
}
